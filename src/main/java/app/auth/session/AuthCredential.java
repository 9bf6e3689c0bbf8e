package app.auth.session;

/**
 * Represents a 3rd party identity.
 */
public abstract class AuthCredential extends c.e.a.c.g.b0.l0.a_2 {

    /**
     * Returns a new instance of this credential.
     */
    @b.b.h0
    public abstract AuthCredential copyWithoutSecrets();

    /**
     * Returns the sign-in provider associated with the credential.
     */
    @b.b.h0
    public abstract String getProvider();

    /**
     * Returns the sign-in method associated with the credential; e.g., 'password'.
     */
    @b.b.h0
    public abstract String getSignInMethod();

}
