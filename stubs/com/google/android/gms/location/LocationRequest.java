// Stand-in for Google Play services location's LocationRequest (play-services-location). Play
// services is a program on the device and is not here.
package com.google.android.gms.location;

/**
 * A request for location updates.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    private static final int PRIORITY_LOW_POWER = 104;
    private static final int PRIORITY_NO_POWER = 105;

    /** How many updates to deliver; no limit by default. */
    public int numUpdates = Integer.MAX_VALUE;
    public int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * A request here holds only priority and update count; Play services' LocationRequest also
     * carries intervals, expiry and more.
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) {
            throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        }
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY
                && priority != PRIORITY_LOW_POWER && priority != PRIORITY_NO_POWER) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", numUpdates=" + numUpdates + "}";
    }
}
