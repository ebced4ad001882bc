// Stand-in for Google Play services' PendingResult (PendingResult). Play
// services is a program on the device and is not here.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The pending result of a call to Play services.
 */
public final class PendingResult {

    private final Handler handler;
    private final Result result;

    public PendingResult(Looper looper, Result result) {
        this.handler = new Handler(looper);
        this.result = result;
    }

    /** setResultCallback: the result is delivered on the client's looper. */
    public void setResultCallback(final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
