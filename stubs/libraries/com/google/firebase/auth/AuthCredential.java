// Stand-in for com.google.firebase.auth.AuthCredential: a provider's proof of identity that FirebaseAuth
// turns into a signed-in user. It is the app's own app.auth.session.AuthCredential with the token FirebaseAuth
// reads the identity from (app.auth.session.ProviderCredential for Google, FacebookAuthCredential for Facebook).
package com.google.firebase.auth;

public abstract class AuthCredential extends app.auth.session.AuthCredential {

    /** The token FirebaseAuth reads the identity from. */
    protected abstract String identityToken();
}
