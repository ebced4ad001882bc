// Stand-in for Google Play services' sign-in client type (internal; named here by its use). Play
// services is a program on the device and is not here.
package com.google.android.gms.signin;

import com.google.android.gms.common.api.Api;

/**
 * The sign-in client.
 */
public interface SignInClient extends Api.Client {
}
