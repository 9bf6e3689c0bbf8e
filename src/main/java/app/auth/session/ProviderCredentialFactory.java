/*
 * Non-instantiable helper whose createCredential wraps a possibly null ID token and access token
 * in a ProviderCredential without checking them; both constants hold the same string.
 */
package app.auth.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper class for creating credentials.
 */
public class ProviderCredentialFactory {

    @NonNull
    public static final String GOOGLE_PROVIDER_ID = "google.com";

    @NonNull
    public static final String GOOGLE_PROVIDER_ALIAS = "google.com";

    private ProviderCredentialFactory() {
    }

    @NonNull
    public static AuthCredential createCredential(
            @Nullable String idToken,
            @Nullable String accessToken) {
        return new ProviderCredential(idToken, accessToken);
    }
}
