// Stand-in for Google Play services' per-client connection callbacks (internal; named
// here by its use). Play services is a program on the device and is not here.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The callbacks a built client reports its own connection through. The stand-in's clients keep no
 * connection of their own (GoogleApiClientImpl connects for all of them), so nothing reaches these.
 */
public final class ClientCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public final Api<?> api;
    public final boolean optional;

    public ClientCallbacks(Api<?> api, boolean optional) {
        this.api = api;
        this.optional = optional;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
