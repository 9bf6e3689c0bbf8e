// Stand-in for com.google.firebase.auth.GoogleAuthProvider: wraps a Google ID token (or access token) in a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (isEmpty(idToken) && isEmpty(accessToken)) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        final String token = isEmpty(idToken) ? accessToken : idToken;
        return new AuthCredential(PROVIDER_ID) {
            @Override
            String identityToken() {
                return token;
            }
        };
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
