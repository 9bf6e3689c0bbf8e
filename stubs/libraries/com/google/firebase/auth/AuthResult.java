// Stand-in for com.google.firebase.auth.AuthResult: the outcome of a successful sign-in.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;
    private final AdditionalUserInfo additionalUserInfo;

    AuthResult(FirebaseUser user, AdditionalUserInfo additionalUserInfo) {
        this.user = user;
        this.additionalUserInfo = additionalUserInfo;
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
