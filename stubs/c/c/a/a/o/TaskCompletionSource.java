// Stand-in for the Play services task completion source, which cannot be had here.
package c.c.a.a.o;

/**
 * Owner side of a task: completes it.
 * @param <TResult> result type
 */
public final class TaskCompletionSource<TResult> {

    /** the task */
    public final b0<TResult> a = new b0<>();

    public TaskCompletionSource() {
    }

    public void setResult(final TResult value) {
        a.setResult(value);
    }

    public void setException(final Exception e) {
        a.h(e);
    }
}
