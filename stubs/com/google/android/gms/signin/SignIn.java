// Stand-in for Google Play services' sign-in API (internal; named here by its use). Play services
// is a program on the device and is not here.
package com.google.android.gms.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * The sign-in API and the builder of its client.
 */
public final class SignIn {

    /** Builds the sign-in client; that client requires sign-in. */
    public static final Api.AbstractClientBuilder<SignInClient, SignInOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<SignInClient, SignInOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                           SignInOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                           GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new SignInClient() {
                        @Override
                        public boolean requiresSignIn() {
                            return true;
                        }
                    };
                }
            };

    /** The sign-in API. */
    public static final Api<SignInOptions> API = new Api<>("SignIn.API", CLIENT_BUILDER);

    private SignIn() {
    }
}
