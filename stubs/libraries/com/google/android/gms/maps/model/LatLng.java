// Stand-in for com.google.android.gms.maps.model.LatLng: a point in degrees; latitude is clamped to [-90, 90] and
// longitude wrapped into [-180, 180). It travels in a parcel as its two doubles.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            double latitude = in.readDouble();
            return new LatLng(latitude, in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        // Exactly 180 stays 180 here, while the library normalizes into [-180, 180) and gives
        // -180; other inputs match, e.g. 190 gives -170.
        this.longitude = longitude == 180.0 ? 180.0 : lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Two bare doubles, not the SafeParcel with an object header that the library's LatLng
        // writes.
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
