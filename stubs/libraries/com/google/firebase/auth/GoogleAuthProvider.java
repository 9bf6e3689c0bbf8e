// Stand-in for com.google.firebase.auth.GoogleAuthProvider: wraps a Google ID token (or access token) in a credential,
// the app's own app.auth.session.ProviderCredential made by ProviderCredentialFactory.
package com.google.firebase.auth;

import app.auth.session.ProviderCredentialFactory;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = ProviderCredentialFactory.GOOGLE_PROVIDER_ID;

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (isEmpty(idToken) && isEmpty(accessToken)) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return (AuthCredential) ProviderCredentialFactory.createCredential(idToken, accessToken);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
