/*
 * Maps each UserEnvEntity getter to a fixed JSON key, turns missing values into JSON null and the
 * camera list into an array, and returns null if any value is rejected.
 */
package jp.lorsabex.fraud.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the profile into the JSON body of the POST to apiEndPoint + "/mobile".
 */
public class JsonUtil {
    public static final String TAG = "JsonUtil";

    /**
     * Every field is written; a value not collected is written as JSON null.
     *
     * @return the JSON object, or null when it could not be built
     */
    public static JSONObject getJSONObject(UserEnvEntity entity) {
        try {
            JSONObject json = new JSONObject();
            // All twenty-four keys appear in every body, with null wherever nothing was collected.
            json.put("sessionId", value(entity.getSessionId()));
            json.put("imei", value(entity.getIMEI()));
            json.put("meid", value(entity.getMEID()));
            json.put("iccid", value(entity.getICCID()));
            json.put("imsi", value(entity.getIMSI()));
            json.put("bluetoothEnable", value(entity.getBluetoothEnable()));
            json.put("bluetoothConnection", value(entity.getBluetoothConnection()));
            json.put("latitude", value(entity.getLatitude()));
            json.put("longitude", value(entity.getLongitude()));
            json.put("altitude", value(entity.getAltitude()));
            json.put("passwordLock", value(entity.getPasswordLock()));
            json.put("accelerometer", value(entity.getAccelerometer()));
            // The list is copied into a JSONArray. A null list becomes JSON null, not an empty
            // array.
            json.put("camera", entity.getCamera() != null ? new JSONArray(entity.getCamera()) : JSONObject.NULL);
            json.put("storageTotal", value(entity.getStorageTotal()));
            json.put("storageUsed", value(entity.getStorageUsed()));
            json.put("wifiEnable", value(entity.getWifiEnable()));
            json.put("wifiConnection", value(entity.getWifiConnection()));
            json.put("pressure", value(entity.getPressure()));
            json.put("temperature", value(entity.getTemperature()));
            json.put("humidity", value(entity.getHumidity()));
            json.put("pitch", value(entity.getPitch()));
            json.put("roll", value(entity.getRoll()));
            json.put("yaw", value(entity.getYaw()));
            json.put("azimuth", value(entity.getAzimuth()));
            return json;
        } catch (JSONException e) {
            // put() refuses NaN and infinite numbers
            LogUtil.e(TAG, "getJSONObject() : " + e.toString());
            // Example: a NaN pressure makes put throw, and the whole body comes back as null, not
            // just that one key.
            return null;
        }
    }

    /**
     * put() would drop the key for a Java null.
     */
    public static Object value(Object value) {
        // Anything not null is passed through unchanged.
        return value != null ? value : JSONObject.NULL;
    }
}
