// Stand-in for com.google.firebase.auth.AuthResult: the outcome of a successful sign-in. It is the app's own
// app.auth.session.UserSession.
package com.google.firebase.auth;

import android.os.Parcel;

import app.auth.session.UserSession;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AuthResult implements UserSession {
    private final FirebaseUser user;
    private final AdditionalUserInfo additionalUserInfo;
    private final AuthCredential credential;

    AuthResult(FirebaseUser user, AdditionalUserInfo additionalUserInfo, AuthCredential credential) {
        this.user = user;
        this.additionalUserInfo = additionalUserInfo;
        this.credential = credential;
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }

    @Override
    public AdditionalUserInfo getUserInfo() {
        return additionalUserInfo;
    }

    @Override
    public FirebaseUser getAuthContext() {
        return user;
    }

    /** The credential the user signed in with; null for an email sign-in. */
    @Override
    public AuthCredential getCredential() {
        return credential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The user as its uid (1), then the additional info (2) and the credential (3). */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, user.getUid(), false);
        SafeParcelWriter.writeParcelable(parcel, 2, additionalUserInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, credential, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
