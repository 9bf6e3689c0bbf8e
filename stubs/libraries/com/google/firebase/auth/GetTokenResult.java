// Stand-in for com.google.firebase.auth.GetTokenResult: the ID token handed out for a signed-in user.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
