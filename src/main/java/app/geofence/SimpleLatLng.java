/*
 * Concrete BaseLatLng that can travel in a Parcel: writeToParcel writes latitude then longitude,
 * and CREATOR reads them back in that order.
 */
package app.geofence;

import android.os.Parcel;

public final class SimpleLatLng extends BaseLatLng {

    // For the implementation of Parcelable
    public static final Creator<SimpleLatLng> CREATOR = new Creator<SimpleLatLng>() {

        @Override
        public SimpleLatLng createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first double read becomes latitude,
            // matching the write order.
            return new SimpleLatLng(source.readDouble(), source.readDouble());
        }

        @Override
        public SimpleLatLng[] newArray(int size) {
            return new SimpleLatLng[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
    }

    public SimpleLatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
