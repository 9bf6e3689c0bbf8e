package app.auth.session;

import androidx.annotation.NonNull;

/**
 * Represents a 3rd party identity.
 */
public abstract class AuthCredential extends c.e.a.c.g.b0.l0.a_2 {

    /**
     * Returns a new instance of this credential.
     */
    @NonNull
    public abstract AuthCredential copyWithoutSecrets();

    /**
     * Returns the sign-in provider associated with the credential.
     */
    @NonNull
    public abstract String getProvider();

    /**
     * Returns the sign-in method associated with the credential; e.g., 'password'.
     */
    @NonNull
    public abstract String getSignInMethod();

}
