// Stand-in for Google Play services' sign-in options (SignInOptions). Play services is a program
// on the device and is not here.
package com.google.android.gms.signin;

/**
 * Options of the sign-in API.
 */
public final class SignInOptions {

    /** The default options. */
    public static final SignInOptions DEFAULT = new SignInOptions();
}
