/*
 * Abstract type whose subclasses supply a non-null token string.
 */
package app.auth.session;

import androidx.annotation.NonNull;

public abstract class TokenRequest {

    @NonNull
    public abstract String getTokenValue();
}
