/*
 * Abstract state of the location manager: each subclass decides how callback registration, region
 * watching and capability reporting behave. Callbacks are removed by the same object that was
 * added, while regions are added as objects but removed by their id strings.
 */
package app.geofence;

import app.ui.Events.EventArgs;

/**
 * A state of the SDK's location manager: it takes the geofence and location callbacks and the
 * regions to watch, and reports whether location features can work.
 */
public abstract class ManagerState {

    public abstract void addGeofenceCallback(GeofenceCallback callback);

    public abstract void removeGeofenceCallback(GeofenceCallback callback);

    public abstract void addLocationCallback(LocationCallback callback);

    public abstract void removeLocationCallback(LocationCallback callback);

    public abstract void addRegions(RegionBase... regions);

    public abstract void removeRegions(String... regionIds);

    /**
     * Fills in whether location features can work, with an error message and code when they
     * cannot work fully.
     */
    public abstract void report(EventArgs args);
}
