/*
 * Stand-in for Play Core's com.google.android.play.core.tasks.OnSuccessListener.
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
