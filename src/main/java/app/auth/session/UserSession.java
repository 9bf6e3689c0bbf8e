package app.auth.session;

import androidx.annotation.Nullable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Holds data about the current user.
 */
public interface UserSession extends SafeParcelable {

    /**
     * Returns additional information about the user.
     */
    @Nullable
    UserInfo getUserInfo();

    /**
     * Returns the signed-in user.
     */
    @Nullable
    User getAuthContext();

    /**
     * Returns the credential.
     */
    @Nullable
    AuthCredential getCredential();
}
