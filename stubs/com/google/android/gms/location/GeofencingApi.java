// Stand-in for Google Play services location's GeofencingApi (play-services-location). Play
// services is a program on the device and is not here.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds and removes geofences. They are kept in the client they were given through, as Play
 * services keeps them for the app.
 */
public class GeofencingApi {

    /**
     * Registers the request's geofences, replacing those with the same request id; transitions
     * are to go to the PendingIntent. Needs a connected client and ACCESS_FINE_LOCATION.
     */
    public PendingResult addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        checkConnected(client);
        if (client.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofence usage requires ACCESS_FINE_LOCATION");
        }
        // Geofences are only recorded in the client's maps, the request's initialTrigger is never
        // read, and no transition ever reaches the intent, whereas Play services monitors each
        // geofence and sends its transitions there.
        synchronized (client) {
            for (Geofence geofence : request.geofences) {
                client.geofences.put(geofence.requestId, geofence);
                client.geofenceIntents.put(geofence.requestId, intent);
            }
        }
        return new PendingResult(client.looper, new Status(0));
    }

    /** Removes the geofences with these request ids; unknown ids are ignored. */
    public PendingResult removeGeofences(GoogleApiClient client, List<String> requestIds) {
        checkConnected(client);
        synchronized (client) {
            for (String id : requestIds) {
                client.geofences.remove(id);
                client.geofenceIntents.remove(id);
            }
        }
        return new PendingResult(client.looper, new Status(0));
    }

    /** Removes every geofence registered with this PendingIntent. */
    public PendingResult removeGeofences(GoogleApiClient client, PendingIntent intent) {
        checkConnected(client);
        synchronized (client) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, PendingIntent> entry : client.geofenceIntents.entrySet()) {
                if (entry.getValue().equals(intent)) {
                    ids.add(entry.getKey());
                }
            }
            for (String id : ids) {
                client.geofences.remove(id);
                client.geofenceIntents.remove(id);
            }
        }
        return new PendingResult(client.looper, new Status(0));
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
