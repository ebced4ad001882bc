// Stand-in for the Play services task completion source, which cannot be had here.
package com.google.android.gms.tasks;

/**
 * Owner side of a task: completes it.
 * @param <TResult> result type
 */
public final class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public TaskCompletionSource() {
    }

    /** @return the task */
    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(final TResult value) {
        task.setResult(value);
    }

    public void setException(final Exception e) {
        task.setException(e);
    }
}
