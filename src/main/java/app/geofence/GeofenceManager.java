/*
 * Connects a Google Play services GoogleApiClient for the location API and runs geofence and
 * single-fix location requests through it. The constructor first checks Play services
 * availability. whenConnected builds and connects the client once and queues ConnectionListeners
 * until the connected or failed callback notifies and clears them. addRegions,
 * removeGeofencesById, removeAllGeofences and requestLocation each return silently unless the
 * client reports isConnected(), so callers should do that work from onConnected. Transitions and
 * fixes go to LocationReceiver's PendingIntents, not to callbacks here, and errorCode and
 * errorMessage are shared state that both the constructor and the connection callbacks write.
 */
package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import app.ui.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.internal.ClientCallbacks;
import com.google.android.gms.common.api.internal.GoogleApiClientImpl;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.signin.SignIn;
import com.google.android.gms.signin.SignInClient;
import com.google.android.gms.signin.SignInOptions;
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

    /**
     * Each queued listener receives exactly one of these two calls, and the set is cleared after
     * every notification.
     */
    public interface ConnectionListener {
        void onConnected();
        void onConnectionFailed(int errorCode);
    }

    /**
     * An ArraySet, so a listener queued twice before a result is notified once; every access
     * synchronizes on the set itself.
     */
    public final Set<ConnectionListener> listeners;
    public final Context context;

    /**
     * Holds the constructor's availability result at first, then SUCCESS or the failure code from
     * the latest connection attempt.
     */
    public int errorCode;
    public String errorMessage;

    /**
     * Null until the first whenConnected call; every operation method checks it and isConnected()
     * before use.
     */
    public GoogleApiClient apiClient;

    /**
     * True while a single-fix request awaits its result; volatile because the result callback
     * clears it outside requestLocation's synchronized block.
     */
    public volatile boolean locationRequestPending;

    /**
     * Throws GeofenceException unless the availability code is 0 or accepted by
     * GooglePlayServicesUtil.isUserRecoverableError. An accepted nonzero code is kept in errorCode
     * and errorMessage.
     */
    public GeofenceManager(Context context) {
        this.context = context;

        // Checks against the Play services version the client library was built for.
        errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        errorMessage = GooglePlayServicesUtil.getErrorString(errorCode);
        // A user-recoverable code does not throw, so the client can still be built and a later
        // connection failure reaches listeners through onConnectionFailed.
        if (!(errorCode == ConnectionResult.SUCCESS || GooglePlayServicesUtil.isUserRecoverableError(errorCode))) {
            throw new GeofenceException(errorCode, GooglePlayServicesUtil.getErrorString(errorCode));
        }

        listeners = new ArraySet<>();
    }

    /**
     * Throws ClassCastException unless regionBase is a GeofenceRegion. Only the ENTER (1), EXIT
     * (2) and DWELL (4) bits of transitionTypes survive; e.g. 13 (8|4|1) becomes 5.
     */
    public static Geofence toPlatformGeofence(RegionBase regionBase) {
        GeofenceRegion region = (GeofenceRegion) regionBase;
        int transitionTypes = 0;

        if ((region.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) == Geofence.GEOFENCE_TRANSITION_ENTER) {
            transitionTypes |= Geofence.GEOFENCE_TRANSITION_ENTER;
        }
        if ((region.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) == Geofence.GEOFENCE_TRANSITION_EXIT) {
            transitionTypes |= Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        if ((region.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) == Geofence.GEOFENCE_TRANSITION_DWELL) {
            transitionTypes |= Geofence.GEOFENCE_TRANSITION_DWELL;
        }

        // The region id becomes the request id that removeGeofencesById matches. The geofence
        // never expires, so it stays until removed, and the loitering delay matters only when
        // DWELL is set.
        return new Geofence.Builder()
                .setRequestId(region.id)
                        .setCircularRegion(region.latitude, region.longitude, region.radius)
                        .setTransitionTypes(transitionTypes)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setLoiteringDelay(DWELL_LOITERING_DELAY_MS)
                        .build();
    }

    /**
     * Calls the listener at once when isConnected() is true and queues it when isConnecting() is
     * true. Otherwise it is queued and connect() is called again on the existing client. The first
     * call builds the client and calls connect() on it.
     */
    public void whenConnected(ConnectionListener listener) {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                // Runs synchronously on the caller's thread and is never queued.
                listener.onConnected();

            } else if (apiClient.isConnecting()) {
                listener.getClass().getSimpleName();
                synchronized (listeners) {
                    listeners.add(listener);
                }
            } else {
                // The last attempt failed: queue the listener and connect again.
                synchronized (listeners) {
                    listeners.add(listener);
                }
                apiClient.connect();
            }
        } else {
            // Queued before the client exists so the result callback, which clears the set, finds
            // it.
            synchronized (listeners) {
                listeners.add(listener);
            }

            // Create an instance of GoogleAPIClient.
            HashSet scopes = new HashSet<>();
            // Configuration holders for the client: only the location API is added, with no
            // options, scopes or account.
            HashSet allScopes = new HashSet<>();
            ArrayMap optionalApiSettings = new ArrayMap<>();
            ArrayMap apis = new ArrayMap<>();
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Api.AbstractClientBuilder<SignInClient, SignInOptions> signInClientBuilder = SignIn.CLIENT_BUILDER;
            ArrayList connectionCallbacks = new ArrayList<>();
            ArrayList failedListeners = new ArrayList<>();
            // The client and its API clients are built on the main looper.
            Looper mainLooper = context.getMainLooper();
            String packageName = context.getPackageName();
            String className = context.getClass().getName();

            Api locationApi = LocationServices.API;
            Objects.requireNonNull(locationApi, "Api must not be null");
            // The location API takes no options, so null is stored and later passed to
            // buildClient.
            apis.put(locationApi, null);
            if (locationApi.clientBuilder == null) {
                throw new NullPointerException();
            }
            // There are no implied scopes, so scopes and allScopes stay equal and empty and the
            // later sign-in scope check cannot throw.
            List impliedScopes = Collections.emptyList();
            allScopes.addAll(impliedScopes);
            scopes.addAll(impliedScopes);

            GoogleApiClient.ConnectionCallbacks connectedCallback = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {
                    // Resets the shared error state so readers see success after a reconnect that
                    // follows a failure.
                    errorCode = ConnectionResult.SUCCESS;
                    errorMessage = "SUCCESS";

                    // Listeners are notified and cleared under the set's lock, and null entries,
                    // which whenConnected can queue, are skipped.
                    synchronized (listeners) {
                        for (ConnectionListener listener : listeners) {
                            if (listener != null) {
                                listener.onConnected();
                            }
                        }
                        listeners.clear();
                    }
                }

                // Suspension changes no state here and notifies no listener.
                @Override
                public void onConnectionSuspended(int cause) {
                }
            };
            Objects.requireNonNull(connectedCallback, "Listener must not be null");
            connectionCallbacks.add(connectedCallback);

            GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    connectionResult.toString();

                    // The client stays assigned after a failure, so the next whenConnected takes
                    // the branch that queues the listener and calls connect() again.
                    errorCode = connectionResult.getErrorCode();
                    errorMessage = connectionResult.getErrorMessage();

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

            // Cannot fire here, since the location API was added above.
            if (apis.isEmpty()) throw new IllegalStateException("must call addApi() to add at least one API");
            SignInOptions defaultSignInOptions = SignInOptions.DEFAULT;
            // SignIn.API is never in apis, so DEFAULT options are always used.
            SignInOptions signInOptions = apis.containsKey(SignIn.API)
                    ? (SignInOptions) apis.get(SignIn.API) : defaultSignInOptions;
            ClientSettings clientSettings = new ClientSettings(null, scopes, optionalApiSettings, 0, null,
                    packageName, className, signInOptions);
            Map optionalApis = clientSettings.getOptionalApiSettings();
            ArrayMap apiOptionalFlags = new ArrayMap<>();
            ArrayMap clients = new ArrayMap<>();
            ArrayList clientCallbacks = new ArrayList<>();
            Api signInApi = null;

            // Build a client for every added API; at most one of them may require sign-in.
            Iterator iterator = apis.keySet().iterator();
            while (iterator.hasNext()) {
                Api api = (Api) iterator.next();
                Object options = apis.get(api);
                boolean optional = optionalApis.get(api) != null;
                apiOptionalFlags.put(api, optional);
                // The same ClientCallbacks object serves as both connection and failure callbacks
                // for the built client.
                ClientCallbacks callbacks = new ClientCallbacks(api, optional);
                clientCallbacks.add(callbacks);
                if (api.clientBuilder == null) throw new IllegalStateException("This API was constructed with a SimpleClientBuilder. Use getSimpleClientBuilder");
                Api.Client client = api.clientBuilder.buildClient(context, mainLooper, clientSettings, options, callbacks,
                        callbacks);
                clients.put(api.getClientKey(), client);
                // At most one API may require sign-in; a second one throws an exception that names
                // both.
                if (client.requiresSignIn()) {
                    if (signInApi != null) {
                        throw new IllegalStateException(api.getName() + " cannot be used with " + signInApi.getName());
                    }
                    signInApi = api;
                }
            }
            if (signInApi != null && !scopes.equals(allScopes)) {
                throw new IllegalStateException(String.format("Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.",
                        signInApi.getName()));
            }

            int signInMode = GoogleApiClientImpl.selectSignInMode(clients.values(), true);
            GoogleApiClient googleApiClient = new GoogleApiClientImpl(context, new ReentrantLock(), mainLooper, clientSettings,
                    apiAvailability, signInClientBuilder, apiOptionalFlags, connectionCallbacks, failedListeners,
                    clients, -1, signInMode, clientCallbacks);
            synchronized (GoogleApiClient.ALL_CLIENTS) {
                GoogleApiClient.ALL_CLIENTS.add(googleApiClient);
            }

            // Assigned before connect() is called, so code running during connect() already sees apiClient.
            apiClient = googleApiClient;
            // connect() returns at once; the outcome arrives later through connectedCallback or
            // failedListener.
            apiClient.connect();
        }
    }

    /**
     * Returns without action for no regions or when the client has not reported isConnected().
     * INITIAL_TRIGGER_ENTER fires at once for regions the device is already inside.
     */
    public void addRegions(RegionBase... regions) {
        if (regions == null || regions.length == 0) {
            return;
        }

        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }

        // removeAllGeofences removes by this same PendingIntent, and transitions are delivered to
        // LocationReceiver through it.
        PendingIntent geofenceIntent = LocationReceiver.geofenceIntent(context);

        // Create request to add Geofences
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add geofence with a radius in meters.
        for (RegionBase region : regions) {
            // A region that is not a GeofenceRegion throws ClassCastException here, before any
            // request is sent.
            builder.addGeofence(toPlatformGeofence(region));
        }

        try {
            // The result status is not inspected.
            LocationServices.GeofencingApi.addGeofences(apiClient, builder.build(), geofenceIntent)
                    .setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result status) {
                }
            });
        } catch (SecurityException e) {
            // Logs, then rethrows so the caller sees the missing location permission.
            Logger.logError("ACCESS_FINE_LOCATION needed to request location.");
            throw e;
        }
    }

    /**
     * Does nothing for null or empty ids, or when the client has not reported isConnected().
     */
    public void removeGeofencesById(String... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }

        // The ids are request ids taken from GeofenceRegion.id in toPlatformGeofence.
        LocationServices.GeofencingApi.removeGeofences(apiClient, Arrays.asList(ids));
    }

    /**
     * Removes by the same PendingIntent, LocationReceiver.geofenceIntent(context), that addRegions registers
     * with.
     */
    public void removeAllGeofences() {
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }

        LocationServices.GeofencingApi.removeGeofences(apiClient, LocationReceiver.geofenceIntent(context));
    }

    /**
     * Asks the fused location provider for one high-accuracy fix, delivered to LocationReceiver's
     * update intent. While a request is outstanding, further calls return without action.
     */
    public void requestLocation() {
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }

        // Synchronized so that two callers cannot both see false and issue two requests.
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
                        apiClient, request, LocationReceiver.locationUpdateIntent(context)).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result status) {
                        // Cleared on any result, success or failure, which allows the next
                        // request.
                        locationRequestPending = false;
                    }
                });
            } catch (SecurityException e) {
                Logger.logError("ACCESS_FINE_LOCATION needed to request location.");
                // Cleared before rethrowing so that a later call can try again.
                locationRequestPending = false;
                throw e;
            }
        }
    }

}
