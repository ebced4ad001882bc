/*
 * Abstract, parcelable description of a location zone, together with the message records attached
 * to it. A zone is either a circle given by center and radius or a beacon given by proximityUuid,
 * major and minor. All fields are fixed at construction, and equals, hashCode and toString cover
 * every field, so two regions are equal only when their message lists are equal too.
 */
package app.message;

import android.os.Parcelable;

import app.geofence.LatLng;

import java.util.List;

/**
 * A location zone: a circle around a center, or a beacon (proximityUuid, major, minor), with the
 * messages shown there. Message is the parcelable form.
 */
public abstract class Region implements Parcelable {
    public final String id;
    public final LatLng center;
    public final int radius;
    public final String proximityUuid;
    public final int major;
    public final int minor;
    public final int locationType;
    public final String name;
    public final String description;
    public final List<MessageRecord> messages;

    /**
     * Stores the given list itself, so later changes through the caller's reference show up in
     * messages and affect equals and hashCode; a null list is allowed.
     */
    public Region(String id, LatLng center, int radius, String proximityUuid, int major, int minor, int locationType, String name, String description, List<MessageRecord> messages) {
        this.id = id;
        this.center = center;
        this.radius = radius;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.locationType = locationType;
        this.name = name;
        this.description = description;
        this.messages = messages;
    }

    /**
     * Compares every field; null equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Region)) {
            return false;
        }
        Region that = (Region) o;
        // Message lists are compared element by element in order, and MessageRule equality
        // includes display history, so the same zone with updated counts is not equal; center is
        // compared through LatLng's own equals.
        return same(id, that.id)
                && same(center, that.center)
                && radius == that.radius
                && same(proximityUuid, that.proximityUuid)
                && major == that.major
                && minor == that.minor
                && locationType == that.locationType
                && same(name, that.name)
                && same(description, that.description)
                && same(messages, that.messages);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, including messages, so the list of a region
        // used as a hash key must not change.
        int h = 1;
        h = h * 1000003 ^ (id == null ? 0 : id.hashCode());
        h = h * 1000003 ^ (center == null ? 0 : center.hashCode());
        h = h * 1000003 ^ radius;
        h = h * 1000003 ^ (proximityUuid == null ? 0 : proximityUuid.hashCode());
        h = h * 1000003 ^ major;
        h = h * 1000003 ^ minor;
        h = h * 1000003 ^ locationType;
        h = h * 1000003 ^ (name == null ? 0 : name.hashCode());
        h = h * 1000003 ^ (description == null ? 0 : description.hashCode());
        h = h * 1000003 ^ (messages == null ? 0 : messages.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return "Region{id=" + id + ", center=" + center + ", radius=" + radius
                + ", proximityUuid=" + proximityUuid + ", major=" + major + ", minor=" + minor
                + ", locationType=" + locationType + ", name=" + name
                + ", description=" + description + ", messages=" + messages + "}";
    }

    /**
     * Null-safe comparison: null matches only null.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
