package app.auth.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Multi-factor information associated with the current user.
 */
public abstract class MultiFactorInfo extends c.e.a.c.g.b0.l0.a_2 {

    /**
     * Key for the factor id.
     */
    @NonNull
    public static final String FACTOR_ID_KEY = "factorIdKey";

    /**
     * The display name for this factor.
     */
    @Nullable
    public abstract String getDisplayName();

    /**
     * The time at which the factor was enrolled.
     */
    public abstract long getEnrolledTime();

    /**
     * The factorId which identifies this factor.
     */
    @NonNull
    public abstract String getFactorId();

    /**
     * The uid which identifies this enrolled factor.
     */
    @NonNull
    public abstract String getUid();

    /**
     * The {@link org.json.JSONObject} form of this object instance.
     */
    @Nullable
    public abstract JSONObject getInfoJson();
}
