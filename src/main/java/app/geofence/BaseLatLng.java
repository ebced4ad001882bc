/*
 * Immutable coordinate pair with bitwise equality, a hash that agrees with it, and a JSON parser
 * that builds a SimpleLatLng from "latitude" and "longitude" keys.
 */
package app.geofence;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representing a latitude/longitude pair.
 */
public abstract class BaseLatLng extends LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Constructs a LatLng with the given latitude and longitude values.
     *
     * @param latitude  The latitude.
     * @param longitude The longitude.
     */
    public BaseLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Compares the doubles by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ. An
     * instance of any BaseLatLng subclass can equal an instance of another subclass that has the
     * same coordinates.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof BaseLatLng) {
            BaseLatLng that = (BaseLatLng) obj;
            long l1, l2;

            l1 = Double.doubleToLongBits(this.latitude);
            l2 = Double.doubleToLongBits(that.latitude);

            if (l1 == l2) {
                l1 = Double.doubleToLongBits(this.longitude);
                l2 = Double.doubleToLongBits(that.longitude);
                return (l1 == l2);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each double's upper 32 bits into its lower bits and mixes latitude and longitude
        // with one multiply, then keeps the low 32 bits. It uses the same bit patterns as equals,
        // so equal pairs always hash alike.
        long    h, h1, h2;
        h = 0xf4243;
        h1 = Double.doubleToLongBits(latitude);
        h2 = h1>>>32 ^ h1;
        h ^= h2;
        h *= 1000003;
        h1 = Double.doubleToLongBits(longitude);
        h2 = h1>>>32 ^ h1;
        h ^= h2;
        return (int) h;
    }

    @Override
    public String toString() {
        return "LatLon{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                "}";
    }

    /**
     * Reads only "latitude" and "longitude" and ignores other keys. A missing or JSON-null key
     * leaves 0.0, e.g. {"latitude": 1.5, "lon": 2} gives (1.5, 0.0). A value that cannot be read
     * as a number makes getDouble throw JSONException.
     */
    public static SimpleLatLng parseJson(JSONObject json) throws JSONException {
        double lat = 0.0, lon = 0.0;

        for (Iterator<String> it = json.keys(); it.hasNext ();) {
            String key = it.next();

            if (json.isNull(key)) continue;

            switch (key) {
                case "latitude":
                    lat = json.getDouble(key);
                    break;

                case "longitude":
                    lon = json.getDouble(key);
                    break;
            }
        }

        return new SimpleLatLng(lat, lon);
    }
}
