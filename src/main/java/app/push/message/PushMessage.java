/*
 * Turns a JSON push payload into a PushMessage by walking every key of the object and storing each
 * recognized one in a local variable. All locals then go to the constructor, which passes them
 * unchanged to BasePushMessage. Unknown keys and keys whose value is JSON null are skipped, so
 * those fields keep their starting values. Bad data under "keys", "media" or either date is logged
 * and absorbed. A wrong type on any other recognized key raises JSONException, which is rethrown
 * unchecked.
 */
package app.push.message;

import app.ui.Logger;
import app.push.sdk.codec.PushCodecs;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessage extends BasePushMessage {

    public static final PushCodecs.MapCodec mapCodec = new PushCodecs.MapCodec();
    public static final IncomingMessage.MediaCodec mediaCodec = new IncomingMessage.MediaCodec();
    public static final PushCodecs.DateCodec dateCodec = new PushCodecs.DateCodec();

    /** Builds a message from its JSON payload. */
    public static PushMessage fromJson(JSONObject json) {
        try {
            String requestId = null;
            String hash = null;
            String subject = null;
            Map<String, String> keys = null;
            String custom = null;
            String title = null;
            String alert = null;
            String sound = null;
            IncomingMessage.Media media = null;
            String id = null;
            // The start date is the current time when the key is absent or null, but it becomes
            // null when the key is present and cannot be parsed.
            Date startDateUtc = new Date();
            Date endDateUtc = null;
            int messageType = 0;
            int contentType = 0;
            String url = null;

            Iterator<String> keysIt = json.keys();
            while (keysIt.hasNext()) {
                String key = keysIt.next();
                // A JSON null leaves the local at its starting value, so a null "startDateUtc"
                // still yields the current time.
                if (json.isNull(key)) continue;
                switch (key) {
                    case "requestId":
                        requestId = json.getString(key);
                        break;
                    case "hash":
                        hash = json.getString(key);
                        break;
                    case "subject":
                        subject = json.getString(key);
                        break;
                    case "keys":
                        // An empty array, or a value that is not an array, leaves an empty map
                        // rather than null. A non-empty array switches to a HashMap sized to the
                        // entry count.
                        keys = Collections.emptyMap();
                        try {
                            JSONArray entries = json.getJSONArray(key);
                            int length = entries.length();
                            if (length > 0) {
                                Map<String, String> parsed = new HashMap<>(length);
                                keys = parsed;
                                for (int i = 0; i < length; i++) {
                                    // Each entry is read on its own, so one bad entry does not
                                    // drop the rest. For example,
                                    // [{"key":"a","value":"1"},{"key":"b"}] yields {a=1}, because
                                    // the second entry has no "value". With a repeated "key", the
                                    // later entry wins.
                                    try {
                                        JSONObject entry = entries.getJSONObject(i);
                                        parsed.put(entry.getString("key"), entry.getString("value"));
                                    } catch (JSONException e) {
                                        Logger.warn("Unable parse entry in list [%s]");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Logger.warn("Unable to read %s from json");
                        }
                        break;
                    case "custom":
                        custom = json.getString(key);
                        break;
                    case "title":
                        title = json.getString(key);
                        break;
                    case "alert":
                        alert = json.getString(key);
                        break;
                    case "sound":
                        sound = json.getString(key);
                        break;
                    case "media": {
                        media = null;
                        // Media stays null when the value is not an object or when Media.create
                        // throws. optString returns an empty string for missing "androidUrl" or
                        // "alt".
                        JSONObject mediaJson = json.optJSONObject(key);
                        if (mediaJson != null) {
                            try {
                                media = IncomingMessage.Media.create(mediaJson.optString("androidUrl"), mediaJson.optString("alt"));
                            } catch (Exception e) {
                                Logger.warn("Unable to create media object from json: ");
                            }
                        }
                        break;
                    }
                    case "id":
                        id = json.getString(key);
                        break;
                    case "startDateUtc":
                        try {
                            // A date that is present but unparseable is logged and stored as null,
                            // unlike an absent date, which keeps its default.
                            startDateUtc = PushCodecs.parseDate(json.getString(key));
                        } catch (Exception e) {
                            Logger.warn("Unable to parse date from json payload");
                            startDateUtc = null;
                        }
                        break;
                    case "endDateUtc":
                        try {
                            endDateUtc = PushCodecs.parseDate(json.getString(key));
                        } catch (Exception e) {
                            Logger.warn("Unable to parse date from json payload");
                            endDateUtc = null;
                        }
                        break;

                    case "messageType":
                        // A value that is not numeric throws JSONException, which aborts the whole
                        // parse through the outer catch.
                        messageType = json.getInt(key);
                        break;

                    case "contentType":
                        contentType = json.getInt(key);
                        break;

                    case "url":
                        url = json.getString(key);
                        break;

                    default:
                        break;
                }
            }

            return new PushMessage(requestId, hash, subject, keys, custom, title,
                    alert, sound, media, id, startDateUtc, endDateUtc, messageType, contentType, url);
        } catch (JSONException e) {
            // The JSONException escapes without a throws clause. Writing "throw" before the call
            // tells the compiler this branch never returns normally.
            throw sneakyThrow(e);
        }
    }

    public PushMessage(String requestId, String hash, String subject, Map<String, String> keys,
                       String custom, String title, String alert, String sound, IncomingMessage.Media media,
                       String id, Date startDateUtc, Date endDateUtc, int messageType, int contentType, String url) {
        super(requestId, hash, subject, keys, custom, title, alert, sound, media, id, startDateUtc, endDateUtc, messageType, contentType, url);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception object is
        // thrown unchanged. The RuntimeException return type exists only so callers can write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
