// Stand-in for the Play services task completion listener, which cannot be had here.
package com.google.android.gms.tasks;

/**
 * Called when a task completes.
 * @param <TResult> result type
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
