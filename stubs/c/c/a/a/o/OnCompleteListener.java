// Stand-in for the Play services task completion listener, which cannot be had here.
package c.c.a.a.o;

/**
 * Called when a task completes.
 * @param <TResult> result type
 */
public interface OnCompleteListener<TResult> {
    void onComplete(b0<TResult> task);
}
