/*
 * Serializes an app-open tracking event into JSON. It writes the endpoint, event name and
 * formatted timestamp the same way the close event does, and adds a nested details object.
 * OpenEvent.createAppOpen builds it with "track_event", "app_open" and a PushOpenDetails.
 */
package app.tracking.payload;

import app.ui.Logger;
import app.push.sdk.codec.PushCodecs;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppOpenEvent extends DetailedEventBase {
    public static final PushCodecs.DateCodec DATE_FORMATTER = new PushCodecs.DateCodec();
    public static final OpenEvent.Placeholder PLACEHOLDER = new OpenEvent.Placeholder();

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("api_endpoint", this.apiEndpoint);
        } catch (JSONException ignore) {
        }
        try {
            obj.put("event_name", this.eventName);
        } catch (JSONException ignore) {
        }
        try {
            obj.put("timestamp", PushCodecs.formatDate(this.date));
        } catch (JSONException e) {
            String tag = PushCodecs.LOG_TAG;
            Logger.logError("Unable to put date in json payload");
        }
        try {
            // The nested object is whatever the details type's own toJson returns. For
            // PushOpenDetails that is open_from_push and, when there are ids, message_ids.
            obj.put("details", this.details.toJson());
        } catch (JSONException e) {
            Logger.logError("Failed to convert ObjectIds into JSONArray for PiOpenEvent payload.");
        }
        return obj;
    }

    public AppOpenEvent(String apiEndpoint, String eventName, Date date, OpenEvent.Details details) {
        super(apiEndpoint, eventName, date, details);
    }
}
