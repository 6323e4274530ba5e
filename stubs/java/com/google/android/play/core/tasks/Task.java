/*
 * Stand-in for Play Core's com.google.android.play.core.tasks.Task (the Play Core library needs the
 * Play Store app, which is not here). A task is completed once with a result; success listeners
 * run on the main thread after that, as the library delivers them.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {

    private boolean complete;
    private ResultT result;
    private final List<OnSuccessListener<? super ResultT>> listeners = new ArrayList<>();

    /** Completes the task with its result and hands it to the listeners added so far. */
    public synchronized void setResult(ResultT result) {
        if (complete) throw new IllegalStateException("Task is already complete");
        this.complete = true;
        this.result = result;
        for (OnSuccessListener<? super ResultT> l : listeners) deliver(l);
        listeners.clear();
    }

    public synchronized Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (complete) deliver(listener);
        else listeners.add(listener);
        return this;
    }

    private void deliver(OnSuccessListener<? super ResultT> listener) {
        ResultT r = result;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(r));
    }
}
