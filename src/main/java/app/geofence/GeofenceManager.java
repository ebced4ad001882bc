package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import c.c.a.a.e.n.l.a2;
import c.c.a.a.e.n.l.k0;
import app.ui.Logger;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.salesforce.marketingcloud.location.LocationReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GeofenceManager {

    public static final String TAG = Logger.createTag(GeofenceManager.class);

    /**
     * Time in a region before a DWELL transition is reported; GeofenceRegion carries none.
     */
    public static final int DWELL_LOITERING_DELAY_MS = 5 * 60 * 1000;

    public interface ConnectionListener {
        void onConnected();
        void onConnectionFailed(int errorCode);
    }

    public final Set<ConnectionListener> listeners;
    public final Context context;

    /**
     * Set to 0 after a successful connection. Otherwise holds the latest availability or
     * connection failure code.
     */
    public int errorCode;
    public String errorMessage;

    public c.c.a.a.e.n.e_2 apiClient;

    /**
     * volatile because the result callback clears it outside the lock.
     */
    public volatile boolean locationRequestPending;

    /**
     * Throws GeofenceException unless the availability code is 0 or accepted by c.c.a.a.e.j.i. An
     * accepted nonzero code is kept in errorCode and errorMessage.
     */
    public GeofenceManager(Context context) {
        this.context = context;

        errorCode = c.c.a.a.e.e_2.d.c(context, c.c.a.a.e.f.a);
        errorMessage = c.c.a.a.e.j.c(errorCode);
        if (!(errorCode == 0 || c.c.a.a.e.j.i(errorCode))) {
            throw new GeofenceException(errorCode, c.c.a.a.e.j.c(errorCode));
        }

        listeners = new ArraySet<>();
    }

    /**
     * Only bits 1, 2 and 4 of transitionTypes pass through. For example, 11 becomes 3. The
     * geofence never expires. Input must be a GeofenceRegion or the cast throws.
     */
    public static Geofence toPlatformGeofence(RegionBase regionBase) {
        GeofenceRegion region = (GeofenceRegion) regionBase;
        int transitionTypes = 0;

        if ((region.transitionTypes & 1) == 1) {
            transitionTypes |= 1;
        }
        if ((region.transitionTypes & 2) == 2) {
            transitionTypes |= 2;
        }
        if ((region.transitionTypes & 4) == 4) {
            transitionTypes |= 4;
        }

        return new Geofence.Builder()
                .setRequestId(region.id)
                        .setCircularRegion(region.latitude, region.longitude, region.radius)
                        .setTransitionTypes(transitionTypes)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setLoiteringDelay(DWELL_LOITERING_DELAY_MS)
                        .build();
    }

    /**
     * Calls the listener at once when f() is true and queues it when g() is true. Otherwise it is
     * queued and d() is called again on the existing client. The first call builds the client and
     * calls d() on it.
     */
    public void whenConnected(ConnectionListener listener) {
        if (apiClient != null) {
            if (apiClient.f()) {
                listener.onConnected();

            } else if (apiClient.g()) {
                listener.getClass().getSimpleName();
                synchronized (listeners) {
                    listeners.add(listener);
                }
            } else {
                // The last attempt failed: queue the listener and connect again.
                synchronized (listeners) {
                    listeners.add(listener);
                }
                apiClient.d();
            }
        } else {
            // Queued before the client exists so that whichever callback fires and drains the set
            // sees it.
            synchronized (listeners) {
                listeners.add(listener);
            }

            // Create an instance of GoogleAPIClient.
            HashSet scopes = new HashSet<>();
            HashSet allScopes = new HashSet<>();
            ArrayMap optionalApiSettings = new ArrayMap<>();
            ArrayMap apis = new ArrayMap<>();
            c.c.a.a.e.e_2 apiAvailability = c.c.a.a.e.e_2.d;
            c.c.a.a.e.n.a_2.a_3<c.c.a.a.l.b.a_2, c.c.a.a.l.a_2> signInClientBuilder = c.c.a.a.l.c_2.c;
            ArrayList connectionCallbacks = new ArrayList<>();
            ArrayList failedListeners = new ArrayList<>();
            Looper mainLooper = context.getMainLooper();
            String packageName = context.getPackageName();
            String className = context.getClass().getName();

            c.c.a.a.e.n.a_2 locationApi = LocationServices.API;
            Objects.requireNonNull(locationApi, "Api must not be null");
            apis.put(locationApi, null);
            if (locationApi.a == null) {
                throw new NullPointerException();
            }
            List impliedScopes = Collections.emptyList();
            allScopes.addAll(impliedScopes);
            scopes.addAll(impliedScopes);

            // On success, resets the error state, notifies each queued listener once and empties
            // the set. Both callbacks hold the listeners lock while calling out.
            c.c.a.a.e.n.e_2.a_2 connectedCallback = new c.c.a.a.e.n.e_2.a_2() {
                @Override
                public void e(Bundle connectionHint) {
                    errorCode = 0;
                    errorMessage = "SUCCESS";

                    synchronized (listeners) {
                        for (ConnectionListener listener : listeners) {
                            if (listener != null) {
                                listener.onConnected();
                            }
                        }
                        listeners.clear();
                    }
                }

                @Override
                public void b(int cause) {
                }
            };
            Objects.requireNonNull(connectedCallback, "Listener must not be null");
            connectionCallbacks.add(connectedCallback);

            c.c.a.a.e.n.e_2.b_2 failedListener = new c.c.a.a.e.n.e_2.b_2() {
                @Override
                public void d(c.c.a.a.e.b_2 connectionResult) {
                    connectionResult.toString();

                    // Stores the failure so errorCode and errorMessage reflect the latest attempt.
                    errorCode = connectionResult.c;
                    errorMessage = connectionResult.e;

                    synchronized (listeners) {
                        for (ConnectionListener listener : listeners) {
                            if (listener != null) {
                                listener.onConnectionFailed(errorCode);
                            }
                        }
                        listeners.clear();
                    }
                }
            };
            Objects.requireNonNull(failedListener, "Listener must not be null");
            failedListeners.add(failedListener);

            if (apis.isEmpty()) throw new IllegalStateException("must call addApi() to add at least one API");
            c.c.a.a.l.a_2 defaultSignInOptions = c.c.a.a.l.a_2.i;
            c.c.a.a.l.a_2 signInOptions = apis.containsKey(c.c.a.a.l.c_2.e)
                    ? (c.c.a.a.l.a_2) apis.get(c.c.a.a.l.c_2.e) : defaultSignInOptions;
            c.c.a.a.e.p.c_2 clientSettings = new c.c.a.a.e.p.c_2(null, scopes, optionalApiSettings, 0, null,
                    packageName, className, signInOptions);
            Map optionalApis = clientSettings.d;
            ArrayMap apiOptionalFlags = new ArrayMap<>();
            ArrayMap clients = new ArrayMap<>();
            ArrayList clientCallbacks = new ArrayList<>();
            c.c.a.a.e.n.a_2 signInApi = null;

            // Build a client for every added API; at most one of them may require sign-in.
            Iterator iterator = apis.keySet().iterator();
            while (iterator.hasNext()) {
                c.c.a.a.e.n.a_2 api = (c.c.a.a.e.n.a_2) iterator.next();
                Object options = apis.get(api);
                boolean optional = optionalApis.get(api) != null;
                apiOptionalFlags.put(api, optional);
                a2 callbacks = new a2(api, optional);
                clientCallbacks.add(callbacks);
                if (api.a == null) throw new IllegalStateException("This API was constructed with a SimpleClientBuilder. Use getSimpleClientBuilder");
                c.c.a.a.e.n.a_2.f client = api.a.a(context, mainLooper, clientSettings, options, callbacks,
                        callbacks);
                clients.put(api.a(), client);
                if (client.l()) {
                    if (signInApi != null) {
                        throw new IllegalStateException(api.c + " cannot be used with " + signInApi.c);
                    }
                    signInApi = api;
                }
            }
            // With a sign-in API, scopes must equal allScopes. Both are filled from the same empty
            // implied-scope list here.
            if (signInApi != null && !scopes.equals(allScopes)) {
                throw new IllegalStateException(String.format("Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.",
                        signInApi.c));
            }

            int signInMode = k0.j(clients.values(), true);
            c.c.a.a.e.n.e_2 googleApiClient = new k0(context, new ReentrantLock(), mainLooper, clientSettings,
                    apiAvailability, signInClientBuilder, apiOptionalFlags, connectionCallbacks, failedListeners,
                    clients, -1, signInMode, clientCallbacks);
            synchronized (c.c.a.a.e.n.e_2.a) {
                c.c.a.a.e.n.e_2.a.add(googleApiClient);
            }

            // Assigned before d() is called, so code running during d() already sees apiClient.
            apiClient = googleApiClient;
            apiClient.d();
        }
    }

    /**
     * Returns without action for no regions or when the client has not reported f().
     * INITIAL_TRIGGER_ENTER fires at once for regions the device is already inside.
     */
    public void addRegions(RegionBase... regions) {
        if (regions == null || regions.length == 0) {
            return;
        }

        if (apiClient == null || !apiClient.f()) {
            return;
        }

        PendingIntent geofenceIntent = LocationReceiver.e(context);

        // Create request to add Geofences
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add geofence with a radius in meters.
        for (RegionBase region : regions) {
            builder.addGeofence(toPlatformGeofence(region));
        }

        try {
            LocationServices.GeofencingApi.addGeofences(apiClient, builder.build(), geofenceIntent)
                    .b(new c.c.a.a.e.n.j() {
                @Override
                public void a(c.c.a.a.e.n.i status) {
                }
            });
        } catch (SecurityException e) {
            // The SecurityException is rethrown after logging, so callers still see it.
            Logger.logError("ACCESS_FINE_LOCATION needed to request location.");
            throw e;
        }
    }

    /**
     * Does nothing for null or empty ids, or when the client has not reported f().
     */
    public void removeGeofencesById(String... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        if (apiClient == null || !apiClient.f()) {
            return;
        }

        LocationServices.GeofencingApi.removeGeofences(apiClient, Arrays.asList(ids));
    }

    /**
     * Removes by the same PendingIntent, LocationReceiver.e(context), that addRegions registers
     * with.
     */
    public void removeAllGeofences() {
        if (apiClient == null || !apiClient.f()) {
            return;
        }

        LocationServices.GeofencingApi.removeGeofences(apiClient, LocationReceiver.e(context));
    }

    /**
     * Allows only one outstanding request. The flag is set under this lock and cleared by the
     * result callback, or on SecurityException so later calls are not blocked.
     */
    public void requestLocation() {
        if (apiClient == null || !apiClient.f()) {
            return;
        }

        synchronized (this) {
            if (locationRequestPending) {
                return;
            }

            locationRequestPending = true;

            // Request a single high-accuracy location update.
            LocationRequest request = LocationRequest.create()
                    .setNumUpdates(1)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, request, LocationReceiver.d(context)).b(new c.c.a.a.e.n.j() {
                    @Override
                    public void a(c.c.a.a.e.n.i status) {
                        locationRequestPending = false;
                    }
                });
            } catch (SecurityException e) {
                Logger.logError("ACCESS_FINE_LOCATION needed to request location.");
                locationRequestPending = false;
                throw e;
            }
        }
    }

}
