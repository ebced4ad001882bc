// Stand-in for the marketing-cloud push SDK push-message manager, which cannot be had here. It keeps
// the push on/off state (on by default) in the SDK's own preference file.
package com.salesforce.marketingcloud.messages.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push messaging on/off.
 */
public final class PushMessageManager {

    private static final String PREF_FILE = "marketing_push";
    private static final String KEY_ENABLED = "push_enabled";

    private final SharedPreferences prefs;

    public PushMessageManager(final Context context) {
        this.prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * @return whether push messages are enabled
     */
    public boolean isPushEnabled() {
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    /**
     * Enables push messages.
     */
    public void enablePush() {
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    /**
     * Disables push messages.
     */
    public void disablePush() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
    }
}
