// Stand-in for Google Play services' sign-in options (SignInOptions, named as the app's merged
// code names it). Play services is a program on the device and is not here.
package c.c.a.a.l;

/**
 * Options of the sign-in API.
 */
public final class a_2 {

    /** The default options. */
    public static final a_2 i = new a_2();
}
