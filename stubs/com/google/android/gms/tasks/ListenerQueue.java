// Stand-in for the Play services task listener queue, which cannot be had here.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners waiting for a task; each is run once, when the task completes.
 * @param <TResult> result type
 */
public final class ListenerQueue<TResult> {

    private final List<CompleteListenerEntry<TResult>> entries = new ArrayList<>();

    ListenerQueue() {
    }

    /**
     * Adds a listener entry.
     * @param entry entry
     */
    public void add(final CompleteListenerEntry<TResult> entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    void flush(final Task<TResult> task) {
        final List<CompleteListenerEntry<TResult>> toRun;
        synchronized (entries) {
            toRun = new ArrayList<>(entries);
            entries.clear();
        }
        for (final CompleteListenerEntry<TResult> entry : toRun) {
            entry.run(task);
        }
    }
}
