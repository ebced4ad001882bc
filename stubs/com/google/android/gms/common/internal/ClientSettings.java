// Stand-in for Google Play services' client settings (ClientSettings). Play services is a program
// on the device and is not here.
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.signin.SignInOptions;

import java.util.Map;
import java.util.Set;

/**
 * The settings a client is built with.
 */
public final class ClientSettings {

    private final Map optionalApiSettings;

    public ClientSettings(Account account, Set scopes, Map optionalApiSettings, int gravity, View view,
               String packageName, String className, SignInOptions signInOptions) {
        // Only the optional API settings are kept; Play services' ClientSettings also keeps the
        // account, scopes and more.
        this.optionalApiSettings = optionalApiSettings;
    }

    /** Settings of the optional APIs, by API. */
    public Map getOptionalApiSettings() {
        return optionalApiSettings;
    }
}
