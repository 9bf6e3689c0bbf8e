package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import c.e.a.c.g.b0.l0.b_2;

public final class ProviderCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reading stops at end, and each field is taken by id, not by position.
        int end = b_2.i0(parcel);
        String idToken = null;
        String accessToken = null;
        while (parcel.dataPosition() < end) {
            int header = b_2.X(parcel);
            int fieldId = b_2.O(header);
            // Only ids 1 and 2 assign a value; any other id sets nothing.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    b_2.h0(parcel, header);
                } else {
                    accessToken = b_2.G(parcel, header);
                }
            } else {
                idToken = b_2.G(parcel, header);
            }
        }
        b_2.N(parcel, end);
        // A field absent from the parcel stays null here.
        return new ProviderCredential(idToken, accessToken);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProviderCredential[size];
    }
}
