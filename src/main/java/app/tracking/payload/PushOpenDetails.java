/*
 * Push-open details, serialized into the object nested under "details" in the app-open payload.
 */
package app.tracking.payload;

import app.ui.Logger;
import app.push.sdk.codec.PushCodecs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushOpenDetails extends EventDetails {
    @Override
    public JSONObject toJson() {
        final JSONObject details = new JSONObject();
        try {
            details.put("open_from_push", openFromPush);
        } catch (JSONException ignore) {
        }
        try {
            // An empty id list leaves out message_ids instead of writing an empty array. (true,
            // []) gives {"open_from_push":true}, while (true, ["a"]) also adds
            // "message_ids":["a"].
            if (!objectIds.isEmpty()) details.put("message_ids", new JSONArray(objectIds));
        } catch (JSONException e) {
            String tag = PushCodecs.LOG_TAG;
            Logger.logError("Failed to convert Tags into JSONArray for Registration payload.");
        }
        return details;
    }

    public PushOpenDetails(boolean openFromPush, List<String> objectIds) {
        super(openFromPush, objectIds);
    }
}
