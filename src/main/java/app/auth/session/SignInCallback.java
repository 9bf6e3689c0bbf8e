/*
 * Completes a sign-in on the FirebaseAuth given at construction: it requires a non-null response
 * and user, writes the response onto the user, then makes that user current with the response and
 * a true flag.
 */
package app.auth.session;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;

import app.auth.session.internal.SignInCompletionListener;

import c.e.a.c.j.h.ep;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Callback for completing sign-in.
 */
@VisibleForTesting
public class SignInCallback implements SignInCompletionListener {
    public final FirebaseAuth firebaseAuth;

    public SignInCallback(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    /**
     * The response updates the user's token before the user is handed to firebaseAuth.setCurrentUser.
     */
    @Override
    public final void completeSignIn(ep response, User firebaseUser) {
        // A null argument throws here, before the user is touched.
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(firebaseUser);
        firebaseUser.updateToken(response);
        firebaseAuth.setCurrentUser(firebaseUser, response, true);
    }
}
