// Stand-in for com.google.firebase.auth.AdditionalUserInfo: tells whether a sign-in created the account.
package com.google.firebase.auth;

public class AdditionalUserInfo {
    private final String providerId;
    private final boolean newUser;

    AdditionalUserInfo(String providerId, boolean newUser) {
        this.providerId = providerId;
        this.newUser = newUser;
    }

    public String getProviderId() {
        return providerId;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
