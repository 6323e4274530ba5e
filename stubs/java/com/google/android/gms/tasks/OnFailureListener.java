/* Stand-in for play-services-tasks: the failure callback of a Task. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
