package app.auth.session;

/**
 * Holds data about the current user.
 */
public interface UserSession extends c.e.a.c.g.b0.l0.d_2 {

    /**
     * Returns additional information about the user.
     */
    @b.b.i0
    UserInfo getUserInfo();

    /**
     * Returns the signed-in user.
     */
    @b.b.i0
    User getAuthContext();

    /**
     * Returns the credential.
     */
    @b.b.i0
    AuthCredential getCredential();
}
