/*
 * Abstract user type on the a_2 base: subclasses supply a UserSession task for a TokenRequest, a
 * MultiFactorInfo list, a FactorSession and a FirebaseAuth instance.
 */
package app.auth.session;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public abstract class AuthUser extends c.e.a.c.g.b0.l0.a_2 {

    @NonNull
    public abstract Task<UserSession> getSessionTask(@NonNull TokenRequest tokenRequest);

    @NonNull
    public abstract List<MultiFactorInfo> getFactors();

    @NonNull
    public abstract FactorSession getUserInfo();

    @NonNull
    public abstract FirebaseAuth getAuth();
}
