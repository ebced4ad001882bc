// Stand-in for the marketing SDK's location receiver (the SDK is not part of this app). It gives
// Play services the PendingIntents that geofence transitions and location updates are sent to.
package com.salesforce.marketingcloud.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Receives geofence transitions and location updates from Play services. The SDK's location
 * component that would act on them is not part of this app, so they are only logged.
 */
public class LocationReceiver extends BroadcastReceiver {

    public static final String ACTION_GEOFENCE_EVENT = LocationReceiver.class.getName() + ".GEOFENCE_EVENT";
    public static final String ACTION_LOCATION_UPDATE = LocationReceiver.class.getName() + ".LOCATION_UPDATE";

    private static final int REQUEST_GEOFENCE = 1;
    private static final int REQUEST_LOCATION = 2;

    /** The PendingIntent geofence transitions are sent to. */
    public static PendingIntent geofenceIntent(Context context) {
        return broadcast(context, REQUEST_GEOFENCE, ACTION_GEOFENCE_EVENT);
    }

    /** The PendingIntent location updates are sent to. */
    public static PendingIntent locationUpdateIntent(Context context) {
        return broadcast(context, REQUEST_LOCATION, ACTION_LOCATION_UPDATE);
    }

    private static PendingIntent broadcast(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, LocationReceiver.class).setAction(action);
        // Play services adds the event to the intent, so it must stay mutable (API 31+).
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LocationReceiver", "Received " + intent.getAction());
    }
}
