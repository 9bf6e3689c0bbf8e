// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (+ Builder): what a Google sign-in asks
// for (an ID token for a server client id, the email address).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * The library's DEFAULT_SIGN_IN also requests the account id and basic profile; this one holds
     * only a null server client id and no email request.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean emailRequested;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
