/*
 * Parcelable form of a location-based message: writeToParcel flattens its fields in a fixed order
 * and CREATOR rebuilds a Message by reading them back in that same order. The nullable proximity
 * UUID, name and description are each preceded by an int flag, 0 meaning a string follows and 1
 * meaning null. The record list is written with writeList and read back as an ArrayList.
 */
package app.message;

import android.os.Parcel;
import android.os.Parcelable;

import app.geofence.LatLng;

import java.util.List;

public final class Message extends LocationZone {
    public static final Parcelable.Creator<Message> CREATOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must mirror createFromParcel exactly; inserting or reordering a
        // write shifts every later read.
        parcel.writeString(this.id);
        parcel.writeParcelable(this.center, i);
        parcel.writeInt(this.radius);
        if (this.proximityUuid == null) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(this.proximityUuid);
        }
        parcel.writeInt(this.major);
        parcel.writeInt(this.minor);
        parcel.writeInt(this.locationType);
        if (this.name == null) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(this.name);
        }
        if (this.description == null) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(this.description);
        }
        // Each list element must be a type a Parcel can write, such as a Parcelable record.
        parcel.writeList(this.messages);
    }

    static {
        CREATOR = new Parcelable.Creator() {

            @Override
            public Object createFromParcel(Parcel parcel) {
                String id = parcel.readString();
                // Both the center and the record list are loaded with the class loader of
                // InAppMessageEvent.
                LatLng center = (LatLng) parcel.readParcelable(InAppMessageEvent.class.getClassLoader());
                int radius = parcel.readInt();
                String proximityUuid;
                // Flag 0 means the string was written; any other value yields null.
                if (parcel.readInt() == 0) {
                    proximityUuid = parcel.readString();
                } else {
                    proximityUuid = null;
                }
                int major = parcel.readInt();
                int minor = parcel.readInt();
                int locationType = parcel.readInt();
                String name;
                if (parcel.readInt() == 0) {
                    name = parcel.readString();
                } else {
                    name = null;
                }
                String description;
                if (parcel.readInt() == 0) {
                    description = parcel.readString();
                } else {
                    description = null;
                }
                List messages = parcel.readArrayList(InAppMessageEvent.class.getClassLoader());
                return new Message(id, center, radius, proximityUuid, major, minor, locationType, name, description, messages);
            }

            @Override
            public Object[] newArray(int size) {
                // Required by Parcelable.Creator for typed array allocation.
                return new Message[size];
            }
        };
    }

    public Message(String id, LatLng center, int radius, String proximityUuid, int major, int minor, int locationType, String name, String description, List<MessageRecord> list) {
        super(id, center, radius, proximityUuid, major, minor, locationType, name, description, list);
    }
}
