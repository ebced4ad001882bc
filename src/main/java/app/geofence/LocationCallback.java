/*
 * Callback pair for a location status code change and for each new Location.
 */
package app.geofence;

import android.annotation.SuppressLint;
import android.location.Location;

@SuppressLint("UnknownNullness")
public interface LocationCallback {

    void onStatusChanged(int status);

    void onLocationChanged(Location location);
}
