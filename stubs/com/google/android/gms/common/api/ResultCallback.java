// Stand-in for Google Play services' ResultCallback (ResultCallback).
// Play services is a program on the device and is not here.
package com.google.android.gms.common.api;

/**
 * Receives the result of a call to Play services.
 */
public interface ResultCallback {
    void onResult(Result result);
}
