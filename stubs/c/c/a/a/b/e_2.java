// Stand-in for a Google Analytics (v4) tracker, which cannot be had here. It keeps its tracking id
// and the switch the app sets; nothing is sent anywhere.
package c.c.a.a.b;

/**
 * Tracker of one tracking id.
 */
public final class e_2 {

    /** tracking id */
    public final String trackingId;

    private volatile boolean enabled = false;

    e_2(final String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Turns the tracker's reporting switch on or off.
     * @param enable new state
     */
    public void A(final boolean enable) {
        this.enabled = enable;
    }

    /**
     * @return the state set through {@link #A(boolean)}
     */
    public boolean isEnabled() {
        return enabled;
    }
}
