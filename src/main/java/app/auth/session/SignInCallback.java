package app.auth.session;

import app.auth.session.internal.SignInCompletionListener;

import c.e.a.c.j.h.ep;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Callback for completing sign-in.
 */
@c.e.a.c.g.h0.d0
public class SignInCallback implements SignInCompletionListener {
    public final FirebaseAuth firebaseAuth;

    public SignInCallback(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    /**
     * The response updates the user's token before the user is handed to firebaseAuth.O.
     */
    @Override
    public final void completeSignIn(ep response, User firebaseUser) {
        c.e.a.c.g.b0.y.k(response);
        c.e.a.c.g.b0.y.k(firebaseUser);
        firebaseUser.updateToken(response);
        firebaseAuth.O(firebaseUser, response, true);
    }
}
