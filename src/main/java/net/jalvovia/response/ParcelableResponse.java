/*
 * Lets a response cross Android process or component boundaries through a Parcel. writeToParcel
 * flattens the fields in a fixed order and CREATOR reads them back in that same order, so the two
 * methods must change together.
 */
package net.jalvovia.response;

import android.os.Parcel;

import java.util.List;
import java.util.Map;

public final class ParcelableResponse extends BaseResponse {
    public ParcelableResponse(
            String body,
            String message,
            int code,
            long startTimeMillis,
            long endTimeMillis,
            Map<String, List<String>> headers
    ) {
        super(body, message, code, startTimeMillis, endTimeMillis, headers);
    }

    public static final Creator<ParcelableResponse> CREATOR = new Creator<ParcelableResponse>() {
        @Override
        public ParcelableResponse createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so each presence flag is read just before
            // its string. A flag of 0 means a string follows.
            return new ParcelableResponse(
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readHashMap(Response.class.getClassLoader())
            );
        }

        @Override
        public ParcelableResponse[] newArray(int size) {
            return new ParcelableResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag of 1 marks null and writes no string. Changing this encoding on one side only
        // would misalign every field read after it.
        if (body == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(body);
        }
        if (message == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(message);
        }
        dest.writeInt(code);
        dest.writeLong(startTimeMillis);
        dest.writeLong(endTimeMillis);
        // Headers are read back by readHashMap using Response's class loader.
        dest.writeMap(headers);
    }
}
