package app.auth.session;

import java.util.Map;

/**
 * Additional information about a signed-in user.
 */
public interface UserInfo extends c.e.a.c.g.b0.l0.d_2 {

    /**
     * @return Whether the user is new.
     */
    boolean isNewUser();

    /**
     * @return Any additional provider-specific information about the user.
     */
    @b.b.i0
    Map<String, Object> getClaims();

    /**
     * May be null.
     */
    @b.b.i0
    String getPhoneNumber();

    /**
     * @return The provider id.
     */
    @b.b.i0
    String getProviderId();
}
