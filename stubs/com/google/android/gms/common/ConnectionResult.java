// Stand-in for Google Play services' ConnectionResult (ConnectionResult).
// Play services is a program on the device and is not here.
package com.google.android.gms.common;

/**
 * The outcome of a failed connection to Play services.
 */
public final class ConnectionResult {

    /** The code of a usable Play services and of a successful connection. */
    public static final int SUCCESS = 0;

    private final int statusCode;

    private final String message;

    public ConnectionResult(int code, String message) {
        this.statusCode = code;
        this.message = message;
    }

    /** The status code. */
    public int getErrorCode() {
        return statusCode;
    }

    /** The message, or null. */
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + GooglePlayServicesUtil.getErrorString(statusCode) + ", message=" + message + "}";
    }
}
