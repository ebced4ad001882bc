// Stand-in for Google Play services location's LocationServices (play-services-location). Play
// services is a program on the device and is not here.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Entry points of the location APIs.
 */
public final class LocationServices {

    /** The location API; its client needs no sign-in. */
    public static final Api<Object> API = new Api<>("LocationServices.API", new Api.AbstractClientBuilder<Api.Client, Object>() {
        @Override
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                       GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                       GoogleApiClient.OnConnectionFailedListener failedListener) {
            // The client ignores the settings, options and callbacks and has nothing to connect;
            // Play services' location client binds to the location service.
            return new Api.Client() {
                @Override
                public boolean requiresSignIn() {
                    return false;
                }
            };
        }
    });

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
