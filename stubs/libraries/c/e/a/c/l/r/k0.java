// Stand-in for the Maps SDK's visible region (an obfuscated model type, kept under its short name by
// maps.internal.ProjectionDelegate): the four corners of what the map shows, as it travels in a call's parcel.
package c.e.a.c.l.r;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class k0 implements Parcelable {
    public static final Parcelable.Creator<k0> CREATOR = new Parcelable.Creator<k0>() {
        @Override
        public k0 createFromParcel(Parcel in) {
            LatLng nearLeft = LatLng.CREATOR.createFromParcel(in);
            LatLng nearRight = LatLng.CREATOR.createFromParcel(in);
            LatLng farLeft = LatLng.CREATOR.createFromParcel(in);
            return new k0(nearLeft, nearRight, farLeft, LatLng.CREATOR.createFromParcel(in));
        }

        @Override
        public k0[] newArray(int size) {
            return new k0[size];
        }
    };

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public k0(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        nearLeft.writeToParcel(out, flags);
        nearRight.writeToParcel(out, flags);
        farLeft.writeToParcel(out, flags);
        farRight.writeToParcel(out, flags);
    }
}
