// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Auth.GoogleSignInApi): reads the chooser's
// result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
