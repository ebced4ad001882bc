// Stand-in for Google Play services' Api descriptor (Api). Play services is a program on the device and is not here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

/**
 * An API a client can be built with: its name, the builder of its client, and the key its client
 * is filed under.
 */
public final class Api<O> {

    /** The client builder. */
    public final AbstractClientBuilder<?, O> clientBuilder;

    private final String name;

    private final Object clientKey = new Object();

    public Api(String name, AbstractClientBuilder<?, O> builder) {
        this.name = name;
        this.clientBuilder = builder;
    }

    /** The API's name. */
    public String getName() {
        return name;
    }

    /** The key the API's client is filed under. */
    public Object getClientKey() {
        return clientKey;
    }

    /**
     * Builds the API's client (AbstractClientBuilder).
     */
    public abstract static class AbstractClientBuilder<T, O> {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, O options,
                            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                            GoogleApiClient.OnConnectionFailedListener failedListener);
    }

    /**
     * A built client (Api.Client).
     */
    public interface Client {
        boolean requiresSignIn();
    }
}
