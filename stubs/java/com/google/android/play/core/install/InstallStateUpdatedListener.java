/*
 * Stand-in for Play Core's InstallStateUpdatedListener: told of each change of an update install.
 */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
