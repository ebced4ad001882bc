/*
 * Builds a Message from a JSON object by walking its keys, filling local defaults and passing them
 * to the Message constructor; LocationZone itself is abstract and its constructor forwards every
 * value to Region. JSON nulls and unknown keys leave a field at its default, so center stays null,
 * counts stay 0 and the record list stays empty. Center and record parsing go to LatLng.fromJson
 * and MessageRecord.fromJson, and their failures are logged or skipped rather than thrown.
 */
package app.message;

import app.geofence.LatLng;
import app.ui.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocationZone extends Region {
    public static final LatLng.LatLngCreator geoPointCreator = new LatLng.LatLngCreator();
    public static final MessageRecord.MessageRecordCreator recordCreator = new MessageRecord.MessageRecordCreator();

    /**
     * A wrong type on a scalar key such as id, radius or major propagates as JSONException, while
     * failures under center or messages are absorbed here.
     */
    public static Message fromJson(JSONObject json) throws JSONException {
        List<MessageRecord> records = Collections.emptyList();
        LatLng center = null;
        String id = null;
        int radius = 0;
        String proximityUuid = null;
        int major = 0;
        int minor = 0;
        int zoneType = 0;
        String name = null;
        String description = null;
        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            // null values keep their defaults
            if (json.isNull(key)) {
                continue;
            }
            switch (key) {
                case "id":
                    id = json.getString(key);
                    break;
                case "center":
                    try {
                        // A center that is not an object or cannot be parsed is logged and left
                        // null instead of aborting the whole message.
                        center = LatLng.fromJson(json.getJSONObject(key));
                    } catch (JSONException ignored) {
                        Logger.log("Failed to read %s from json");
                        center = null;
                    }
                    break;
                case "radius":
                    radius = json.getInt(key);
                    break;
                case "proximityUuid":
                    proximityUuid = json.getString(key);
                    break;
                case "major":
                    major = json.getInt(key);
                    break;
                case "minor":
                    minor = json.getInt(key);
                    break;
                case "locationType":
                    zoneType = json.getInt(key);
                    break;
                case "name":
                    name = json.getString(key);
                    break;
                case "description":
                    description = json.getString(key);
                    break;
                case "messages":
                    // Starting from an empty list means a non-array value or an empty array both
                    // yield no records.
                    records = Collections.emptyList();
                    try {
                        JSONArray recordsJson = json.getJSONArray(key);
                        int count = recordsJson.length();
                        // Only a non-empty array allocates a list; for example, three entries
                        // where the second fails to parse yield a list of two.
                        if (count > 0) {
                            records = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                try {
                                    records.add(MessageRecord.fromJson(recordsJson.getJSONObject(i)));
                                } catch (Exception ignored) {
                                    // a record that cannot be read is skipped
                                }
                            }
                        }
                        break;
                    } catch (JSONException ignored) {
                        Logger.log("Unable to read messages from json payload");
                        break;
                    }
                default:
                    continue;
            }
        }
        // The concrete Message subclass is returned, with the locationType value passed as
        // zoneType.
        return new Message(id, center, radius, proximityUuid, major, minor, zoneType, name, description, records);
    }

    public LocationZone(String id, LatLng center, int radius, String proximityUuid, int major, int minor, int zoneType, String name, String description, List<MessageRecord> messages) {
        super(id, center, radius, proximityUuid, major, minor, zoneType, name, description, messages);
    }
}
