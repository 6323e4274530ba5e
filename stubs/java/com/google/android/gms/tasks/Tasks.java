/*
 * Stand-in for play-services-tasks' Tasks: makes Tasks for the other stand-ins (the app itself only
 * receives them). forResult/forException give a completed Task; TaskCompletionSource completes one
 * later.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.complete(result, null);
        return task;
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        Task<TResult> task = new Task<>();
        task.complete(null, e);
        return task;
    }
}
