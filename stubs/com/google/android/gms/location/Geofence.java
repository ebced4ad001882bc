// Stand-in for Google Play services location's Geofence (play-services-location). Play services
// is a program on the device and is not here.
package com.google.android.gms.location;

/**
 * A circular region whose transitions Play services reports.
 */
public final class Geofence {

    /** Expiration duration of a geofence that stays until removed. */
    public static final long NEVER_EXPIRE = -1L;

    /** Transition type bits. */
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    /**
     * These fields are read directly; Play services' Geofence is an interface read through getters
     * such as getRequestId().
     */
    public final String requestId;
    public final double latitude;
    public final double longitude;
    public final float radius;
    /** Bits: 1 enter, 2 exit, 4 dwell. */
    public final int transitionTypes;
    public final long expirationDuration;
    /** Milliseconds inside before a dwell is reported; -1 when not set. */
    public final int loiteringDelay;

    private Geofence(Builder builder) {
        this.requestId = builder.requestId;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.transitionTypes = builder.transitionTypes;
        this.expirationDuration = builder.expirationDuration;
        this.loiteringDelay = builder.loiteringDelay;
    }

    @Override
    public String toString() {
        return "Geofence{requestId=" + requestId + ", latitude=" + latitude + ", longitude=" + longitude
                + ", radius=" + radius + ", transitionTypes=" + transitionTypes
                + ", expirationDuration=" + expirationDuration + ", loiteringDelay=" + loiteringDelay + "}";
    }

    /**
     * Builds a geofence; build() refuses what Play services refuses.
     */
    public static final class Builder {
        private String requestId;
        private boolean regionSet;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expirationDuration = Long.MIN_VALUE;
        private int loiteringDelay = -1;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.regionSet = true;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            // The duration itself is stored; Play services' builder turns a non-negative duration
            // into an expiry time on the elapsed-realtime clock, so values here are not comparable
            // with it.
            this.expirationDuration = durationMillis < 0 ? NEVER_EXPIRE : durationMillis;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if ((transitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && loiteringDelay < 0) {
                throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELL.");
            }
            if (expirationDuration == Long.MIN_VALUE) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            if (!regionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (!(radius > 0)) {
                throw new IllegalArgumentException("invalid radius: " + radius);
            }
            if (latitude > 90 || latitude < -90) {
                throw new IllegalArgumentException("invalid latitude: " + latitude);
            }
            if (longitude > 180 || longitude < -180) {
                throw new IllegalArgumentException("invalid longitude: " + longitude);
            }
            return new Geofence(this);
        }
    }
}
