/*
 * Defines the abstract open event, whose subclasses serialize themselves through toJson, and the
 * Details base that nested detail objects extend. createAppOpen pairs a date, flag and ids into an
 * AppOpenEvent.
 */
package app.tracking.payload;

import app.ui.Logger;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class OpenEvent extends EventBase {
    public static class Placeholder {

    }

    public abstract static class Details {
        public abstract JSONObject toJson();
    }

    static public OpenEvent createAppOpen(Date date,
                                          boolean openFromPush,
                                          List<String> objectIds) {
        // A null objectIds list makes the EventDetails constructor throw NullPointerException.
        return new AppOpenEvent("track_event", "app_open", date, new PushOpenDetails(openFromPush, objectIds));
    }

    public abstract JSONObject toJson();

    public static final String TAG = Logger.createTag(OpenEvent.class);
}
