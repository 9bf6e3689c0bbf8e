package app.auth.session.internal;

import app.auth.session.User;

import c.e.a.c.j.h.ep;

/**
 * Told when a sign-in has produced a token response for a user.
 */
public interface SignInCompletionListener {
    void completeSignIn(ep response, User firebaseUser);
}
