/*
 * Holds the open-from-push flag and a required list of object ids for open-event details. equals,
 * hashCode and toString all use exactly these two fields, so two details with the same flag and
 * equal lists compare and hash alike.
 */
package app.tracking.payload;

import java.util.List;

public abstract class EventDetails extends OpenEvent.Details {
    public EventDetails(boolean openFromPush, List<String> objectIds) {
        this.openFromPush = openFromPush;
        // A null list is rejected here, so the other methods can call objectIds methods without
        // checking for null.
        if (objectIds == null) {
            throw new NullPointerException("Null objectIds");
        } else {
            this.objectIds = objectIds;
        }
    }

    public final boolean openFromPush;
    public final List<String> objectIds;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OpenEvent.Details) {
            EventDetails other = (EventDetails) obj;
            return this.openFromPush == other.openFromPush && this.objectIds.equals(other.objectIds);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        h ^= this.openFromPush ? 1231 : 1237;
        h *= 1000003;
        h ^= this.objectIds.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "EventDetails{"
            + "openFromPush=" + openFromPush + ", "
            + "objectIds=" + objectIds
            + "}";
    }
}
