// Stand-in for the Firebase App Indexing client, which cannot be had here. Calls are queued and run
// one at a time; the on-device index (kept by Play services on a device) is a process-wide list
// here.
package com.google.firebase.appindexing.internal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Client of the index: runs queued calls in order.
 */
public final class IndexClient implements Executor, OnCompleteListener<Void> {

    private static final List<Thing> INDEX = new ArrayList<>();

    /** pending calls; the head is the one running */
    public final Queue<IndexCall> pendingCalls = new ArrayDeque<>();

    IndexClient() {
    }

    /**
     * Runs a completion callback (on the calling thread).
     */
    @Override
    public void execute(final Runnable command) {
        command.run();
    }

    /**
     * The running call has finished: drop it and start the next one.
     */
    @Override
    public void onComplete(final Task<Void> task) {
        final IndexCall next;
        synchronized (pendingCalls) {
            pendingCalls.poll();
            next = pendingCalls.peek();
        }
        if (next != null) {
            next.run();
        }
    }

    void apply(final IndexRequest request) {
        synchronized (INDEX) {
            if (request.action == IndexRequest.UPDATE) {
                if (request.things == null) {
                    throw new IllegalArgumentException("no objects to index");
                }
                for (final Thing thing : request.things) {
                    if (thing == null) {
                        continue;
                    }
                    removeUrl(thing.url);
                    INDEX.add(thing);
                }
            } else if (request.action == IndexRequest.REMOVE) {
                if (request.urls != null) {
                    for (final String url : request.urls) {
                        removeUrl(url);
                    }
                }
            } else {
                throw new IllegalArgumentException("unknown index action " + request.action);
            }
        }
    }

    private static void removeUrl(final String url) {
        for (final Iterator<Thing> it = INDEX.iterator(); it.hasNext();) {
            final String indexed = it.next().url;
            if (indexed == null ? url == null : indexed.equals(url)) {
                it.remove();
            }
        }
    }
}
