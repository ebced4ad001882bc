// Stand-in for Google Play services' client settings (ClientSettings, named as the app's merged
// code names it). Play services is a program on the device and is not here.
package c.c.a.a.e.p;

import android.accounts.Account;
import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * The settings a client is built with.
 */
public final class c_2 {

    /** Settings of the optional APIs, by API. */
    public final Map d;

    public c_2(Account account, Set scopes, Map optionalApiSettings, int gravity, View view,
               String packageName, String className, c.c.a.a.l.a_2 signInOptions) {
        this.d = optionalApiSettings;
    }
}
