package app.auth.session;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;

import app.auth.session.internal.SignInStatusListener;

import c.e.a.c.j.h.ep;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Callback for completing sign-in that also reacts to error statuses.
 */
@VisibleForTesting
public final class SignInStatusCallback implements SignInStatusListener {
    public final FirebaseAuth firebaseAuth;

    public SignInStatusCallback(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    @Override
    public final void completeSignIn(ep response, User firebaseUser) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(firebaseUser);
        firebaseUser.updateToken(response);
        // The token is updated first, and the user, response and both flags then go to the static
        // setCurrentUser.
        FirebaseAuth.setCurrentUser(this.firebaseAuth, firebaseUser, response, true, true);
    }

    @Override
    public final void handleStatus(Status status) {
        // Only these status codes are acted on.
        switch (status.getStatusCode()) {
            case 17011:
            case 17021:
            case 17005:
            case 17091:
                firebaseAuth.signOut();
                break;
            default:
                break;
        }
    }
}
