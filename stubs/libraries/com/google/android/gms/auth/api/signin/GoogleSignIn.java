// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn: makes clients and reads the account chooser's
// result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Auth.GoogleSignInApi's reading: null for a null intent; else a result, failed when no account was chosen. */
    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id,
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME),
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID_TOKEN)));
    }
}
