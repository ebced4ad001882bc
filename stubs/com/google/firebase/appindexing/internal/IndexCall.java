// Stand-in for one queued App Indexing call, which cannot be had here. Running it applies its
// request to the index and completes its task.
package com.google.firebase.appindexing.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One call of the index client.
 */
public final class IndexCall {

    /** client the call belongs to */
    public final IndexClient client;
    /** request to apply */
    public final IndexRequest request;
    /** completes the call's task */
    public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();

    public IndexCall(final IndexClient client, final IndexRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Applies the request and completes the task with its outcome.
     */
    public void run() {
        try {
            client.apply(request);
        } catch (RuntimeException e) {
            completion.setException(e);
            return;
        }
        completion.setResult(null);
    }
}
