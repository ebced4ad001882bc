// Stand-in for Google Play services' PendingResult (the app's merged code does not name it). Play
// services is a program on the device and is not here.
package c.c.a.a.e.n;

import android.os.Handler;
import android.os.Looper;

/**
 * The pending result of a call to Play services.
 */
public final class PendingResult {

    private final Handler handler;
    private final i result;

    public PendingResult(Looper looper, i result) {
        this.handler = new Handler(looper);
        this.result = result;
    }

    /** setResultCallback: the result is delivered on the client's looper. */
    public void b(final j callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }

    /**
     * A status result (Status).
     */
    public static final class Status implements i {
        public final int statusCode;

        public Status(int statusCode) {
            this.statusCode = statusCode;
        }

        @Override
        public String toString() {
            return "Status{statusCode=" + c.c.a.a.e.j.c(statusCode) + "}";
        }
    }
}
