package app.auth.session;

import java.util.List;

/**
 * Enrolls, unenrolls and lists multi-factor identities.
 */
public abstract class AuthRepository {

    /**
     * factorName may be null, but tokenRequest may not.
     */
    @b.b.h0
    public abstract c.e.a.c.t.m_2<Void> enrollFactor(
            @b.b.h0 TokenRequest tokenRequest, @b.b.i0 String factorName);

    @b.b.h0
    public abstract c.e.a.c.t.m_2<Void> unenrollFactor(@b.b.h0 MultiFactorInfo factor);

    @b.b.h0
    public abstract List<MultiFactorInfo> getEnrolledFactors();

    @b.b.h0
    public abstract c.e.a.c.t.m_2<Void> revokeSession(@b.b.h0 String sessionId);

    /**
     * Unlike the other methods, this takes no arguments.
     */
    @b.b.h0
    public abstract c.e.a.c.t.m_2<FactorSession> getSessionTask();

}
