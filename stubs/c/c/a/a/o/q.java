// Stand-in for the Play services completion-listener entry (listener plus executor), which cannot be
// had here.
package c.c.a.a.o;

import java.util.concurrent.Executor;

/**
 * A completion listener and the executor it runs on.
 * @param <TResult> result type
 */
public final class q<TResult> {

    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    public q(final Executor executor, final OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void run(final b0<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
