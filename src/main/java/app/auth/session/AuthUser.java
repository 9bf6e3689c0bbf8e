package app.auth.session;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * All four methods are abstract and declared non-null.
 */
public abstract class AuthUser extends c.e.a.c.g.b0.l0.a_2 {

    @b.b.h0
    public abstract c.e.a.c.t.m_2<UserSession> getSessionTask(@b.b.h0 TokenRequest tokenRequest);

    @b.b.h0
    public abstract List<MultiFactorInfo> getFactors();

    @b.b.h0
    public abstract FactorSession getUserInfo();

    @b.b.h0
    public abstract FirebaseAuth getAuth();
}
