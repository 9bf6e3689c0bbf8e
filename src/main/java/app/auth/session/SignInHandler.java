package app.auth.session;

import app.auth.session.internal.SignInStatusListener;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in callback that ignores status updates.
 */
public final class SignInHandler extends SignInCallback implements SignInStatusListener {
    /**
     * completeSignIn is inherited from SignInCallback. Only status handling differs, and it does
     * nothing.
     */
    public SignInHandler(FirebaseAuth firebaseAuth) {
        super(firebaseAuth);
    }

    @Override
    public final void handleStatus(Status status) {
        // Status updates are ignored.
    }
}
