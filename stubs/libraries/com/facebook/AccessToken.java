// Stand-in for com.facebook.AccessToken: the token of a Facebook login. The token text is
// "header.payload.signature" with a base64url JSON payload ("id", and "email" when granted), which the FirebaseAuth
// stand-in reads.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
