/*
 * Stores an open event's endpoint, name, date and details as final fields on top of OpenEvent,
 * exactly as the constructor receives them, with no checks or copies.
 */
package app.tracking.payload;

import java.util.Date;

/**
 * The values of an open event: endpoint, name, when it happened, and its details.
 */
public abstract class DetailedEventBase extends OpenEvent {
    public final String apiEndpoint;
    public final String eventName;
    public final Date date;
    public final OpenEvent.Details details;

    public DetailedEventBase(String apiEndpoint, String eventName, Date date, OpenEvent.Details details) {
        this.apiEndpoint = apiEndpoint;
        this.eventName = eventName;
        this.date = date;
        this.details = details;
    }
}
