// Stand-in for Google Play services' API client (GoogleApiClient). Play services is a program on the device and is not here.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A connection to Play services. Besides the connection state it keeps what the location APIs
 * were given through it, as Play services would hold it for the app.
 */
public abstract class GoogleApiClient {

    /** Every client built; the builder adds each one. */
    public static final Set<GoogleApiClient> ALL_CLIENTS = Collections.newSetFromMap(new WeakHashMap<GoogleApiClient, Boolean>());

    public final Context context;
    public final Looper looper;

    /** Registered geofences by request id. */
    public final Map<String, Geofence> geofences = new LinkedHashMap<>();

    /** The PendingIntent each registered geofence reports to, by request id. */
    public final Map<String, PendingIntent> geofenceIntents = new LinkedHashMap<>();

    /** Location update requests, in order, with the PendingIntent of each. */
    public final List<LocationRequest> locationRequests = new ArrayList<>();
    public final List<PendingIntent> locationIntents = new ArrayList<>();

    protected GoogleApiClient(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    /** Starts connecting; the outcome arrives on the client's looper. */
    public abstract void connect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    /**
     * Told when the client connects or its connection is suspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client fails to connect.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
