// Stand-in for com.google.firebase.auth.GetTokenResult: the ID token handed out for a signed-in user. It is the app's
// own app.auth.session.TokenResult.
package com.google.firebase.auth;

import app.auth.session.TokenResult;

public class GetTokenResult extends TokenResult {

    GetTokenResult(String token) {
        super(token);
    }
}
