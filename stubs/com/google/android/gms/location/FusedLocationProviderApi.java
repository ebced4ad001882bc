// Stand-in for Google Play services location's FusedLocationProviderApi (play-services-location).
// Play services is a program on the device and is not here.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Requests location updates. The requests are kept in the client they were given through.
 */
public class FusedLocationProviderApi {

    /**
     * Records the request; locations are to go to the PendingIntent. Needs a connected client
     * and ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
     */
    public PendingResult requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
        GeofencingApi.checkConnected(client);
        if (client.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && client.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to request location updates.");
        }
        // The request is only recorded in the client's lists and no location ever goes to the
        // intent, whereas Play services sends location fixes to it.
        synchronized (client) {
            client.locationRequests.add(request);
            client.locationIntents.add(intent);
        }
        return new PendingResult(client.looper, new Status(0));
    }
}
