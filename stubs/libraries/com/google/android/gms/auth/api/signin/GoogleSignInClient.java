// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient: starts the account chooser.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Opens the chooser of the device's Google accounts; its result goes to Auth.GoogleSignInApi. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
    }

    /** The stand-in keeps no Google session, so signing out and revoking end at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
