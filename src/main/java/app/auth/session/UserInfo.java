package app.auth.session;

import androidx.annotation.Nullable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Map;

/**
 * Additional information about a signed-in user.
 */
public interface UserInfo extends SafeParcelable {

    /**
     * @return Whether the user is new.
     */
    boolean isNewUser();

    /**
     * @return Any additional provider-specific information about the user.
     */
    @Nullable
    Map<String, Object> getClaims();

    /**
     * May be null.
     */
    @Nullable
    String getPhoneNumber();

    /**
     * @return The provider id.
     */
    @Nullable
    String getProviderId();
}
