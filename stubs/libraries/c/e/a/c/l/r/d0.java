// Stand-in for the Maps SDK's street view panorama orientation (an obfuscated model type, kept under its short name by
// maps.internal's panorama listeners and delegate): a direction in a panorama, its tilt and bearing in degrees, as
// it travels in a call's parcel.
package c.e.a.c.l.r;

import android.os.Parcel;
import android.os.Parcelable;

public final class d0 implements Parcelable {
    public static final Parcelable.Creator<d0> CREATOR = new Parcelable.Creator<d0>() {
        @Override
        public d0 createFromParcel(Parcel in) {
            float tilt = in.readFloat();
            return new d0(tilt, in.readFloat());
        }

        @Override
        public d0[] newArray(int size) {
            return new d0[size];
        }
    };

    public final float tilt;
    public final float bearing;

    public d0(float tilt, float bearing) {
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(tilt);
        out.writeFloat(bearing);
    }
}
