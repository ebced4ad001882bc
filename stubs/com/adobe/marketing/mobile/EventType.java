// Stand-in for the Adobe mobile SDK event types, which cannot be had here. Only the constants the
// app uses.
package com.adobe.marketing.mobile;

/**
 * Type of an event.
 */
public final class EventType {

    /** configuration events */
    public static final EventType CONFIGURATION = new EventType("configuration");
    /** analytics events */
    public static final EventType ANALYTICS = new EventType("analytics");

    /** type name */
    public final String name;

    private EventType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
