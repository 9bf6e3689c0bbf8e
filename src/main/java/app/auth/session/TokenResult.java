package app.auth.session;

import androidx.annotation.Nullable;

/**
 * A token handed out for a signed-in user.
 */
public class TokenResult {
    private final String token;

    public TokenResult(@Nullable String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
