/*
 * Rebuilds a UserProfile from a SafeParcelable-encoded Parcel. After checking the object header it
 * reads fields by id up to the recorded end, taking ids 1, 2, 4, 6 and 7 as strings and ids 3 and
 * 5 as booleans. It then passes all seven values to the constructor in id order.
 */
package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class UserProfileCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults stand for absent fields: a parcel with only ids 1 and 3 yields that
        // string and flag, leaves the other strings null and leaves secondFlag false.
        String firstString = null;
        String secondString = null;
        boolean firstFlag = false;
        String thirdString = null;
        boolean secondFlag = false;
        String fourthString = null;
        String fifthString = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    thirdString = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    fourthString = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    fifthString = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their header length, so a parcel with extra
                    // fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading stopped anywhere but the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserProfile(firstString, secondString, firstFlag, thirdString, secondFlag, fourthString, fifthString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UserProfile[size];
    }
}
