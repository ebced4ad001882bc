/*
 * Abstract Parcelable coordinate pair whose two factories both yield a SimpleLatLng. create takes
 * two doubles, and fromJson uses BaseLatLng.parseJson, where absent fields default to 0.0.
 */
package app.geofence;

import android.annotation.SuppressLint;
import android.os.Parcelable;

import app.ui.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pair of latitude and longitude coordinates.
 */
@SuppressLint("UnknownNullness")
public abstract class LatLng implements Parcelable {
    public static final String TAG = Logger.createTag(LatLng.class);

    public static LatLng create(double latitude, double longitude) {
        return new SimpleLatLng(latitude, longitude);
    }

    public static LatLng fromJson(JSONObject json) throws JSONException {
        return BaseLatLng.parseJson(json);
    }

    @SuppressLint("UnknownNullness")
    public static class LatLngCreator {
    }
}
