// Stand-in for the Firebase App Indexing client, which cannot be had here. Calls are queued and run
// one at a time; the on-device index (kept by Play services on a device) is a process-wide list
// here.
package c.c.b.h.i;

import com.google.firebase.appindexing.internal.Thing;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import c.c.a.a.o.OnCompleteListener;
import c.c.a.a.o.b0;

/**
 * Client of the index: runs queued calls in order.
 */
public final class n implements Executor, OnCompleteListener<Void> {

    private static final List<Thing> INDEX = new ArrayList<>();

    /** pending calls; the head is the one running */
    public final Queue<o> c = new ArrayDeque<>();

    n() {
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
    public void onComplete(final b0<Void> task) {
        final o next;
        synchronized (c) {
            c.poll();
            next = c.peek();
        }
        if (next != null) {
            next.a();
        }
    }

    void apply(final a0 request) {
        synchronized (INDEX) {
            if (request.action == a0.UPDATE) {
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
            } else if (request.action == a0.REMOVE) {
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
