// Stand-in for one queued App Indexing call, which cannot be had here. Running it applies its
// request to the index and completes its task.
package c.c.b.h.i;

import c.c.a.a.o.TaskCompletionSource;

/**
 * One call of the index client.
 */
public final class o {

    /** client the call belongs to */
    public final n a;
    /** request to apply */
    public final a0 request;
    /** completes the call's task */
    public final TaskCompletionSource<Void> b_4 = new TaskCompletionSource<>();

    public o(final n client, final a0 request) {
        this.a = client;
        this.request = request;
    }

    /**
     * Applies the request and completes the task with its outcome.
     */
    public void a() {
        try {
            a.apply(request);
        } catch (RuntimeException e) {
            b_4.setException(e);
            return;
        }
        b_4.setResult(null);
    }
}
