package app.auth.session;

/**
 * The token value is declared non-null.
 */
public abstract class TokenRequest {

    @b.b.h0
    public abstract String getTokenValue();
}
