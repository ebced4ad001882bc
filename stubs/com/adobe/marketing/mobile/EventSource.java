// Stand-in for the Adobe mobile SDK event sources, which cannot be had here. Only the constant the
// app uses.
package com.adobe.marketing.mobile;

/**
 * Source of an event.
 */
public final class EventSource {

    /** request content */
    public static final EventSource REQUEST_CONTENT = new EventSource("requestContent");

    /** source name */
    public final String name;

    private EventSource(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
