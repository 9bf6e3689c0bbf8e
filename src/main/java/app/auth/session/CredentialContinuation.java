package app.auth.session;

import com.google.firebase.auth.FirebaseAuth;

public final class CredentialContinuation implements c.e.a.c.t.c_2 {
    public final User source;

    public CredentialContinuation(User refreshed_user) {
        this.source = refreshed_user;
    }

    @Override
    public final Object a(c.e.a.c.t.m_2 task) throws Exception {
        // The task result must be a TokenResult, or the cast throws ClassCastException.
        TokenResult refreshed_token = (TokenResult) task.r();
        // The instance is looked up from the source user's app, not from a default.
        FirebaseAuth refreshed_user_id = FirebaseAuth.getInstance(this.source.getApp());
        return refreshed_user_id.e0(null, c.e.a.c.g.b0.y.k(refreshed_token.getToken()));
    }
}
