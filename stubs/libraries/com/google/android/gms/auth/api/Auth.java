// Stand-in for com.google.android.gms.auth.api.Auth: the entry point to GoogleSignInApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = GoogleSignIn::getSignInResultFromIntent;

    private Auth() {
    }
}
