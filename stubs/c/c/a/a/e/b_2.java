// Stand-in for Google Play services' ConnectionResult (named as the app's merged code names it).
// Play services is a program on the device and is not here.
package c.c.a.a.e;

/**
 * The outcome of a failed connection to Play services.
 */
public final class b_2 {

    /** The status code. */
    public final int c;

    /** The message, or null. */
    public final String e;

    public b_2(int code, String message) {
        this.c = code;
        this.e = message;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + j.c(c) + ", message=" + e + "}";
    }
}
