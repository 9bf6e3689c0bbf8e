// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount: the Google account a sign-in chose.
// Its ID token is "header.payload.signature" with a base64url JSON payload (iss, aud, sub, email), which the
// FirebaseAuth stand-in reads.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
