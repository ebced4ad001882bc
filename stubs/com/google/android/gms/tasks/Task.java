// Stand-in for the Play services task (Task implementation), which cannot be had here.
package com.google.android.gms.tasks;

/**
 * The outcome of an asynchronous call: a result or an exception, once.
 * @param <TResult> result type
 */
public final class Task<TResult> {

    /** listeners run when the task completes */
    public final ListenerQueue<TResult> listeners = new ListenerQueue<>();

    private final Object lock = new Object();
    private boolean complete = false;
    private TResult result;
    private Exception exception;

    public Task() {
    }

    /**
     * Completes the task with an exception.
     * @param e exception
     * @throws IllegalStateException when the task is already complete
     */
    public void setException(final Exception e) {
        if (e == null) {
            throw new NullPointerException("Exception must not be null");
        }
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = e;
        }
        listeners.flush(this);
    }

    /**
     * Completes the task with a result.
     * @param value result
     * @throws IllegalStateException when the task is already complete
     */
    public void setResult(final TResult value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
        }
        listeners.flush(this);
    }

    /**
     * Runs the listeners added so far if the task is already complete.
     */
    public void notifyListenersIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * Gives null before completion and after a failure; Play services' getResult throws
     * IllegalStateException while incomplete and a RuntimeExecutionException wrapping the cause
     * after a failure.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }
}
