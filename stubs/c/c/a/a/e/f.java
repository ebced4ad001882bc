// Stand-in for Google Play services' client library version (GooglePlayServicesUtilLight,
// named as the app's merged code names it). Play services is a program on the device and is not
// here.
package c.c.a.a.e;

/**
 * The Play services version the app was built against.
 */
public final class f {

    /** GOOGLE_PLAY_SERVICES_VERSION_CODE of the 15.0.1 client library. */
    public static final int a = 12451000;

    private f() {
    }
}
