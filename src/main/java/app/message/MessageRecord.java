/*
 * Base of an in-app message record that is parcelable and keeps its mutable display history next
 * to its rules. fromJson turns a JSON payload into a MessageRule, the only kind it builds, with
 * the history fields at their defaults of null and 0. Display code then updates the history fields
 * in place.
 */
package app.message;

import android.os.Parcelable;

import app.push.sdk.codec.PushCodecs;
import app.ui.Logger;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app message with its display history. The display rules are in MessageRule, the only
 * concrete record; MessageUtils applies them and the message store keeps the history.
 */
public abstract class MessageRecord implements Parcelable {

    /** When the message was last shown, or null. */
    public Date lastDisplayed;

    /** How often the message has been shown in all. */
    public int displayCount;

    /** How often the message has been shown in the current frequency period. */
    public int periodDisplayCount;

    /** Not to be shown again before this date, or null. */
    public Date nextDisplayDate;

    /**
     * Reads a record from its JSON payload: "id" (required), "content", "startDateUtc" and
     * "endDateUtc" (ISO 8601 UTC), "maxDisplays", "frequencyLimit", "frequencyInterval",
     * "frequencyUnit" (1 year, 2 month, 3 week, 4 day, 5 hour), "rollingPeriod". Absent or
     * null keys keep the defaults: no dates, -1 (no limit) for the counts, unit 0, calendar
     * periods. A date that cannot be read is warned about and left null; a wrongly typed number
     * throws JSONException.
     */
    public static MessageRecord fromJson(JSONObject json) throws JSONException {
        // Defaults for keys that are absent or null; only id has no fallback.
        String id = null;
        String content = null;
        Date startDate = null;
        Date endDate = null;
        int maxDisplays = -1;
        int frequencyLimit = -1;
        int frequencyInterval = -1;
        int frequencyUnit = 0;
        boolean rollingPeriod = false;
        // Keys are read in the object's own order; unknown keys are ignored, so extra payload
        // fields do not break parsing.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // A JSON null keeps the default, so {"id":"a","maxDisplays":null} gives maxDisplays
            // -1, the same as leaving the key out.
            if (json.isNull(key)) {
                continue;
            }
            switch (key) {
                case "id":
                    id = json.getString(key);
                    break;
                case "content":
                    content = json.getString(key);
                    break;
                case "startDateUtc":
                    startDate = readDate(json, key);
                    break;
                case "endDateUtc":
                    endDate = readDate(json, key);
                    break;
                case "maxDisplays":
                    maxDisplays = json.getInt(key);
                    break;
                case "frequencyLimit":
                    frequencyLimit = json.getInt(key);
                    break;
                case "frequencyInterval":
                    frequencyInterval = json.getInt(key);
                    break;
                case "frequencyUnit":
                    frequencyUnit = json.getInt(key);
                    break;
                case "rollingPeriod":
                    rollingPeriod = json.getBoolean(key);
                    break;
                default:
                    break;
            }
        }
        // Checked after the loop because id may come at any position among the keys.
        if (id == null) {
            throw new JSONException("Message record without id");
        }
        // Display history is not part of the payload, so the new rule starts with no last display
        // and zero counts.
        return new MessageRule(id, content, startDate, endDate, maxDisplays, frequencyLimit,
                frequencyInterval, frequencyUnit, rollingPeriod);
    }

    private static Date readDate(JSONObject json, String key) throws JSONException {
        try {
            // Called only for keys already found present and non-null, so getString returns the
            // value as text.
            return PushCodecs.parseDate(json.getString(key));
        } catch (java.text.ParseException e) {
            // The failure is logged without the value, and the date becomes null, the same as an
            // absent date.
            Logger.warn("Unable to parse date from json payload");
            return null;
        }
    }

    /**
     * Shared instance kept by LocationZone; holds no state.
     */
    public static final class MessageRecordCreator {
    }

    /**
     * Base of the media attached to a message (MediaItem).
     */
    public abstract static class MessageAttachment {
    }
}
