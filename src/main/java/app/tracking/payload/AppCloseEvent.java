/*
 * Serializes an app-close tracking event into a JSON payload holding the endpoint, the event name
 * and the date formatted by PushCodecs.formatDate. TrackEvent.createAppClose builds it with
 * "track_event" and "app_close".
 */
package app.tracking.payload;

import app.ui.Logger;
import app.push.sdk.codec.PushCodecs;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppCloseEvent extends TrackEventBase {
    public static final PushCodecs.DateCodec DATE_FORMATTER = new PushCodecs.DateCodec();

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // Each key goes in its own try block, so if one put fails, only that key is left out and
        // the rest are still added.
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
        return obj;
    }

    public AppCloseEvent(String apiEndpoint, String eventName, Date date) {
        super(apiEndpoint, eventName, date);
    }
}
