/*
 * Rebuilds an EmailCredential from its safe-parcel form. Field headers are read up to the end the
 * object header gives, each value stored by its id, and the five values then go to the constructor
 * in id order.
 */
package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields {@link EmailCredential#writeToParcel} writes, each by its id (1 to 5).
 */
public final class EmailAuthCredentialCreator implements Parcelable.Creator<EmailCredential> {
    @Override
    public EmailCredential createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field the writer left out keeps this default, so a parcel with only an email and a
        // password gives a null link, a null cached state and forLinking false.
        String email = null;
        String password = null;
        String emailLink = null;
        String cachedState = null;
        boolean forLinking = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    email = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    password = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    emailLink = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    cachedState = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    forLinking = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids are stepped over by their header's length instead of failing.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmailCredential(email, password, emailLink, cachedState, forLinking);
    }

    @Override
    public EmailCredential[] newArray(int size) {
        return new EmailCredential[size];
    }
}
