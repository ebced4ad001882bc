/*
 * Abstract track event whose subclasses serialize to JSON. createAppClose builds an AppCloseEvent
 * named "app_close".
 */
package app.tracking.payload;

import java.util.Date;

import org.json.JSONObject;

public abstract class TrackEvent extends EventBase {
    static public TrackEvent createAppClose(Date date) {
        return new AppCloseEvent("track_event", "app_close", date);
    }

    public abstract JSONObject toJson();
}
