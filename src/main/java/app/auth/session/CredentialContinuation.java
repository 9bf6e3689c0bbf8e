/*
 * Runs after a Task yielding a TokenResult and signs in with that token on the FirebaseAuth of the
 * source user's app; that sign-in Task becomes the continuation's result.
 */
package app.auth.session;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;

public final class CredentialContinuation implements Continuation {
    public final User source;

    public CredentialContinuation(User refreshed_user) {
        this.source = refreshed_user;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // getResult throws if the earlier task failed, so the failure passes on and no sign-in
        // starts.
        TokenResult refreshed_token = (TokenResult) task.getResult();
        FirebaseAuth refreshed_user_id = FirebaseAuth.getInstance(this.source.getApp());
        return refreshed_user_id.signInWithIdToken(null, Preconditions.checkNotNull(refreshed_token.getToken()));
    }
}
