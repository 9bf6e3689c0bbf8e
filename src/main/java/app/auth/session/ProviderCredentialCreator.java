/*
 * Rebuilds a ProviderCredential from a SafeParcelable-encoded Parcel, reading field 1 as the ID
 * token and field 2 as the access token; either may be absent and then stays null.
 */
package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ProviderCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String idToken = null;
        String accessToken = null;
        // Loops up to the end offset taken from the header; any id other than 1 or 2 is skipped by
        // its header length, so extra fields do not stop the read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    accessToken = SafeParcelReader.createString(parcel, header);
                }
            } else {
                idToken = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ProviderCredential(idToken, accessToken);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProviderCredential[size];
    }
}
