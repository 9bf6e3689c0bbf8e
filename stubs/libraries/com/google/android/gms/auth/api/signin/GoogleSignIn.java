// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn: makes clients and keeps the account last signed
// in (until signOut / revokeAccess).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    static synchronized void forgetAccount() {
        lastAccount = null;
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
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME),
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID_TOKEN));
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return new GoogleSignInResult(account);
    }
}
