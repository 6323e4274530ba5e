/* Stand-in for play-services-tasks: called when a Task completes, successfully or not. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
