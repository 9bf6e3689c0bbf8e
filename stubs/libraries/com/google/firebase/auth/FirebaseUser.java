// Stand-in for com.google.firebase.auth.FirebaseUser: a signed-in account. Its ID token is its uid, which is
// how the backend tells users apart. It is the app's own app.auth.session.User.
package com.google.firebase.auth;

import app.auth.session.User;

import c.e.a.c.j.h.ep;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseUser extends User {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private final String displayName;
    private final String providerId;
    private ep tokenResponse;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName, String providerId) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProviderId() {
        return providerId;
    }

    @Override
    public FirebaseApp getApp() {
        return auth.getApp();
    }

    /** Keeps the token response of the sign-in call that completed for this user. */
    @Override
    public synchronized void updateToken(ep response) {
        tokenResponse = response;
    }

    /** The ID token of the last token response this user was given; null before any. */
    @Override
    public synchronized String getCachedState() {
        return tokenResponse == null ? null : tokenResponse.getIdToken();
    }

    /** Fails once the account has been signed out, as a token of a signed-out session can't be refreshed. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        FirebaseUser current = auth.getCurrentUser();
        if (forceRefresh && (current == null || !current.uid.equals(uid))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_TOKEN_EXPIRED",
                    "The user's credential is no longer valid. The user must sign in again."));
        }
        return Tasks.forResult(new GetTokenResult(uid));
    }
}
