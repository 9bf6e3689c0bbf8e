// Stand-in for com.google.firebase.auth.AdditionalUserInfo: tells whether a sign-in created the account. It is the
// app's own app.auth.session.UserInfo.
package com.google.firebase.auth;

import android.os.Parcel;

import app.auth.session.UserInfo;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Collections;
import java.util.Map;

public class AdditionalUserInfo implements UserInfo {
    private final String providerId;
    private final boolean newUser;

    AdditionalUserInfo(String providerId, boolean newUser) {
        this.providerId = providerId;
        this.newUser = newUser;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public boolean isNewUser() {
        return newUser;
    }

    /** Providers here pass no claims beyond the account's own. */
    @Override
    public Map<String, Object> getClaims() {
        return Collections.emptyMap();
    }

    /** No provider here signs in by phone. */
    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, providerId, false);
        SafeParcelWriter.writeBoolean(parcel, 2, newUser);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
