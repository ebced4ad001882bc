// Stand-in for Google Play services' availability check (GoogleApiAvailability). Play services is a program on the device and is not here.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Answers whether Play services is usable on this device.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** The shared instance. */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The ConnectionResult code this device answers with: 0 (SUCCESS) for a device with a
     * current Play services. A test sets another code to play a device without a usable one,
     * e.g. 1 SERVICE_MISSING, 2 SERVICE_VERSION_UPDATE_REQUIRED, 3 SERVICE_DISABLED,
     * 9 SERVICE_INVALID, 18 SERVICE_UPDATING.
     */
    public volatile int status = 0;

    /**
     * isGooglePlayServicesAvailable: the status code for a caller needing at least
     * minVersionCode.
     */
    public int isGooglePlayServicesAvailable(Context context, int minVersionCode) {
        // Context and minVersionCode are ignored here; the library compares the installed Play
        // services version against minVersionCode.
        return status;
    }
}
