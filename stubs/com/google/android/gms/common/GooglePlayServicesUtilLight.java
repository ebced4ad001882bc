// Stand-in for Google Play services' client library version (GooglePlayServicesUtilLight). Play services is a program on the device and is not
// here.
package com.google.android.gms.common;

/**
 * The Play services version the app was built against.
 */
public final class GooglePlayServicesUtilLight {

    /** GOOGLE_PLAY_SERVICES_VERSION_CODE of the 15.0.1 client library. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private GooglePlayServicesUtilLight() {
    }
}
