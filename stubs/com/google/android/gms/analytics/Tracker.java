// Stand-in for a Google Analytics (v4) tracker, which cannot be had here. It keeps its tracking id
// and the switch the app sets; nothing is sent anywhere.
package com.google.android.gms.analytics;

/**
 * Tracker of one tracking id.
 */
public final class Tracker {

    /** tracking id */
    public final String trackingId;

    private volatile boolean advertisingIdCollection = false;

    Tracker(final String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Turns the collection of the advertising id on or off.
     * @param enabled new state
     */
    public void enableAdvertisingIdCollection(final boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    /**
     * @return the state set through {@link #enableAdvertisingIdCollection(boolean)}
     */
    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }
}
