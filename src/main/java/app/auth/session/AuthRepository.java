/*
 * Abstract contract: enrolling, unenrolling and revoking each return a Task with no value,
 * getSessionTask yields a FactorSession later, and getEnrolledFactors returns its list directly.
 */
package app.auth.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Enrolls, unenrolls and lists multi-factor identities.
 */
public abstract class AuthRepository {

    /**
     * The factor name may be null but the token request may not.
     */
    @NonNull
    public abstract Task<Void> enrollFactor(
            @NonNull TokenRequest tokenRequest, @Nullable String factorName);

    @NonNull
    public abstract Task<Void> unenrollFactor(@NonNull MultiFactorInfo factor);

    @NonNull
    public abstract List<MultiFactorInfo> getEnrolledFactors();

    @NonNull
    public abstract Task<Void> revokeSession(@NonNull String sessionId);

    @NonNull
    public abstract Task<FactorSession> getSessionTask();

}
