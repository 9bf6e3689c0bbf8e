package app.auth.session;

/**
 * Helper class for creating credentials.
 */
public class ProviderCredentialFactory {

    @b.b.h0
    public static final String GOOGLE_PROVIDER_ID = "google.com";

    @b.b.h0
    public static final String GOOGLE_PROVIDER_ALIAS = "google.com";

    private ProviderCredentialFactory() {
    }

    @b.b.h0
    public static AuthCredential createCredential(
            @b.b.i0 String idToken,
            @b.b.i0 String accessToken) {
        // No check is made here, so either token, or both, may be null.
        return new ProviderCredential(idToken, accessToken);
    }
}
