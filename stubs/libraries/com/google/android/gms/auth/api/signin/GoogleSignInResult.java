// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult: the outcome of the account chooser.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount signInAccount;

    GoogleSignInResult(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    /** Null unless the sign-in succeeded. */
    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }
}
