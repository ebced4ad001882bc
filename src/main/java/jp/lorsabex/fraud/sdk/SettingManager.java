/*
 * Loads a JSON settings file from the app assets and answers typed lookups on it. initialize must
 * run before sharedInstance is used, since sharedInstance returns null until then, and each
 * initialize call replaces the held settings. Most getters fall back to a fixed default when a key
 * is missing or unreadable, while getApiEndPoint returns null instead.
 */
package jp.lorsabex.fraud.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager {
    public static final String TAG = "SettingManager";

    // the values below is the Defaults of "FraudAlertSDK_Setting.json"

    public static final float DEFAULT_DATA_COLLECTION_TIMEOUT = 1f;
    /**
     * DEFAULT_NETWORK_TIMEOUT is in milliseconds, since Network adds the network timeout to
     * System.currentTimeMillis().
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 5000;
    public static final int DEFAULT_SESSION_TIMEOUT = 30000;

    public static final String SETTING_PATH = "FraudAlertSDK_Setting.json";

    public static SettingManager _sharedInstance;
    public JSONObject mSetting;

    public static void initialize(Context context, String fileName) throws IOException, JSONException {
        _sharedInstance = new SettingManager(context, fileName);
    }

    public static SettingManager sharedInstance() {
        return _sharedInstance;
    }

    public synchronized JSONObject getSetting() {
        return mSetting;
    }

    public String getApiEndPoint() {
        try {
            // A missing key makes getString throw, and this method then returns null.
            return mSetting.getString("apiEndPoint");
        } catch (JSONException e) {
            LogUtil.e(TAG, "getApiEndPoint() : " + e.toString());
        }
        return null;
    }

    public double getDataCollectionTimeout() {
        try {
            return mSetting.getDouble("dataCollectionTimeout");
        } catch (JSONException e) {
            // return default value
            LogUtil.e(TAG, "getDataCollectionTimeout() : " + e.toString());
            return DEFAULT_DATA_COLLECTION_TIMEOUT;
        }
    }

    public int getNetworkTimeout() {
        try {
            return mSetting.getInt("networkTimeout");
        } catch (JSONException e) {
            // return default value
            LogUtil.e(TAG, "getNetworkTimeout() : " + e.toString());
            return DEFAULT_NETWORK_TIMEOUT;
        }
    }

    public int getSessionTimeout() {
        try {
            return mSetting.getInt("sessionTimeout");
        } catch (JSONException e) {
            // return default value
            LogUtil.e(TAG, "getSessionTimeout() : " + e.toString());
            return DEFAULT_SESSION_TIMEOUT;
        }
    }

    public String logLevel() {
        try {
            return mSetting.getString("logLevel");
        } catch (JSONException e) {
            // return default value
            LogUtil.e(TAG, "logLevel() : " + e.toString());
            return "debug";
        }
    }

    // constructor
    public SettingManager(Context context, String fileName) throws IOException, JSONException {
        // A null fileName falls back to SETTING_PATH; a missing asset throws IOException from
        // here, out through initialize.
        InputStream inS = context.getResources().getAssets().open(fileName != null ? fileName: SETTING_PATH);
        BufferedReader reader =  new BufferedReader(new InputStreamReader(inS));
        String line;
        StringBuilder builder = new StringBuilder();
        // Lines are joined without separators; JSON allows no raw newline inside a string, so
        // dropping them changes only whitespace.
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        // The parse that follows throws JSONException on malformed content; the constructor then
        // fails, and initialize leaves the previous _sharedInstance in place.
        reader.close();
        // parse as JSONObject
        mSetting = new JSONObject(builder.toString());
    }
}
