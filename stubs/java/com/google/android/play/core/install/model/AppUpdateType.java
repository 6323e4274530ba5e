/*
 * Stand-in for Play Core's AppUpdateType constants (values as the library documents them).
 */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
