/*
 * Stores a track event's endpoint, name and date as final fields on top of TrackEvent, as passed
 * to the constructor, unchecked.
 */
package app.tracking.payload;

import java.util.Date;

/**
 * The values of a track event: its endpoint, its name and when it happened.
 */
public abstract class TrackEventBase extends TrackEvent {
    public final String apiEndpoint;
    public final String eventName;
    public final Date date;

    public TrackEventBase(String apiEndpoint, String eventName, Date date) {
        this.apiEndpoint = apiEndpoint;
        this.eventName = eventName;
        this.date = date;
    }
}
