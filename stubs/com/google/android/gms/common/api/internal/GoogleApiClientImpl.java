// Stand-in for Google Play services' API client implementation (internal; named here by its
// use). Play services is a program on the device and is not here.
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * The API client. Connecting asks the availability check as the device would: with status 0 it
 * connects and calls every connection callback; otherwise it fails and calls every failure
 * listener with that code and its name. Either outcome arrives on the client's looper.
 */
public final class GoogleApiClientImpl extends GoogleApiClient {

    private final Lock lock;
    private final GoogleApiAvailability availability;
    private final List<GoogleApiClient.ConnectionCallbacks> connectionCallbacks;
    private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners;
    private final Map<Object, Api.Client> clients;
    public final int signInMode;
    private final Handler handler;

    private boolean connected;
    private boolean connecting;

    public GoogleApiClientImpl(Context context, Lock lock, Looper looper, ClientSettings settings,
              GoogleApiAvailability availability, Api.AbstractClientBuilder<?, ?> signInClientBuilder, Map<Object, Boolean> apiOptionalFlags,
              List<GoogleApiClient.ConnectionCallbacks> connectionCallbacks, List<GoogleApiClient.OnConnectionFailedListener> failedListeners,
              Map<Object, Api.Client> clients, int clientId, int signInMode, ArrayList<ClientCallbacks> clientCallbacks) {
        super(context, looper);
        this.lock = lock;
        this.availability = availability;
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
        this.clients = clients;
        this.signInMode = signInMode;
        this.handler = new Handler(looper);
    }

    /**
     * Sign-in mode for these clients: 1 when one of them requires sign-in, else 3 (none).
     */
    public static int selectSignInMode(Collection<?> clients, boolean optionalSignIn) {
        // The optionalSignIn argument is never read here, so only 1 or 3 can come back.
        for (Object client : clients) {
            if (((Api.Client) client).requiresSignIn()) {
                return 1;
            }
        }
        return 3;
    }

    @Override
    public void connect() {
        lock.lock();
        try {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        } finally {
            lock.unlock();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        int code = availability.isGooglePlayServicesAvailable(context, GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        lock.lock();
        try {
            connecting = false;
            connected = code == 0;
        } finally {
            lock.unlock();
        }
        if (code == 0) {
            for (GoogleApiClient.ConnectionCallbacks callback : connectionCallbacks) {
                callback.onConnected(null);
            }
        } else {
            ConnectionResult result = new ConnectionResult(code, GooglePlayServicesUtil.getErrorString(code));
            for (GoogleApiClient.OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    @Override
    public boolean isConnected() {
        lock.lock();
        try {
            return connected;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isConnecting() {
        lock.lock();
        try {
            return connecting;
        } finally {
            lock.unlock();
        }
    }
}
