// Stand-in for com.facebook.AccessToken: the token of a Facebook login. The token text is
// "header.payload.signature" with a base64url JSON payload ("id", and "email" when granted), which the FirebaseAuth
// stand-in reads.
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
