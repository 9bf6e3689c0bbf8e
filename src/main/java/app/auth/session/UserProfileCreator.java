package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import c.e.a.c.g.b0.l0.b_2;

public final class UserProfileCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = b_2.i0(parcel);
        String firstString = null;
        String secondString = null;
        boolean firstFlag = false;
        String thirdString = null;
        boolean secondFlag = false;
        String fourthString = null;
        String fifthString = null;
        while (parcel.dataPosition() < end) {
            int header = b_2.X(parcel);
            // Ids 1 to 7 map in order onto the UserProfile constructor's parameters. Ids 3 and 5
            // are booleans and the rest are strings.
            switch (b_2.O(header)) {
                case 1:
                    firstString = b_2.G(parcel, header);
                    break;
                case 2:
                    secondString = b_2.G(parcel, header);
                    break;
                case 3:
                    firstFlag = b_2.P(parcel, header);
                    break;
                case 4:
                    thirdString = b_2.G(parcel, header);
                    break;
                case 5:
                    secondFlag = b_2.P(parcel, header);
                    break;
                case 6:
                    fourthString = b_2.G(parcel, header);
                    break;
                case 7:
                    fifthString = b_2.G(parcel, header);
                    break;
                // Any other id assigns nothing, so unexpected fields leave all seven values
                // unchanged.
                default:
                    b_2.h0(parcel, header);
                    break;
            }
        }
        b_2.N(parcel, end);
        // A field absent from the parcel reaches the constructor as null, or as false for the two
        // flags.
        return new UserProfile(firstString, secondString, firstFlag, thirdString, secondFlag, fourthString, fifthString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UserProfile[size];
    }
}
