// Stand-in for the Play services task listener queue, which cannot be had here.
package c.c.a.a.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners waiting for a task; each is run once, when the task completes.
 * @param <TResult> result type
 */
public final class ListenerQueue<TResult> {

    private final List<q<TResult>> entries = new ArrayList<>();

    ListenerQueue() {
    }

    /**
     * Adds a listener entry.
     * @param entry entry
     */
    public void b(final q<TResult> entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    void flush(final b0<TResult> task) {
        final List<q<TResult>> toRun;
        synchronized (entries) {
            toRun = new ArrayList<>(entries);
            entries.clear();
        }
        for (final q<TResult> entry : toRun) {
            entry.run(task);
        }
    }
}
