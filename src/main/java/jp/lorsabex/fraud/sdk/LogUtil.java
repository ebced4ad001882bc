/*
 * Wraps android.util.Log so that each call first looks up the current logLevel from the settings
 * singleton.
 */
package jp.lorsabex.fraud.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Log output filtered by the setting file's logLevel: "debug" writes both levels, "error" only
 * errors, any other value nothing. Before the settings are read, everything is written.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if ("debug".equals(level())) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        String level = level();
        if ("debug".equals(level) || "error".equals(level)) {
            Log.e(tag, msg);
        }
    }

    /**
     * Read here rather than through SettingManager.logLevel(), which logs a missing key and would
     * come back here.
     */
    public static String level() {
        SettingManager settingManager = SettingManager.sharedInstance();
        JSONObject setting = settingManager != null ? settingManager.getSetting() : null;
        // A setting object without a logLevel key also counts as "debug".
        return setting != null ? setting.optString("logLevel", "debug") : "debug";
    }
}
