// Stand-in for com.google.firebase.auth.FacebookAuthCredential: a Facebook access token as a credential.
package com.google.firebase.auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Wraps a Facebook access token; the sign-in stub reads the identity from the token itself,
 * whereas Firebase's backend checks it with Facebook.
 */
public class FacebookAuthCredential extends AuthCredential {
    private final String accessToken;

    FacebookAuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getProvider() {
        return FacebookAuthProvider.PROVIDER_ID;
    }

    @Override
    public String getSignInMethod() {
        return FacebookAuthProvider.PROVIDER_ID;
    }

    @Override
    public app.auth.session.AuthCredential copyWithoutSecrets() {
        return new FacebookAuthCredential(accessToken);
    }

    @Override
    protected String identityToken() {
        return accessToken;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, accessToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
