// Stand-in for the Play services completion-listener entry (listener plus executor), which cannot be
// had here.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * A completion listener and the executor it runs on.
 * @param <TResult> result type
 */
public final class CompleteListenerEntry<TResult> {

    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    public CompleteListenerEntry(final Executor executor, final OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void run(final Task<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
