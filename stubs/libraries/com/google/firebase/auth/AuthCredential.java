// Stand-in for com.google.firebase.auth.AuthCredential: a provider's proof of identity that FirebaseAuth
// turns into a signed-in user. The token it carries is read by FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    /** The token FirebaseAuth reads the identity from. */
    abstract String identityToken();
}
