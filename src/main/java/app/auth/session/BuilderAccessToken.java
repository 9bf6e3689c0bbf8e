package app.auth.session;

/**
 * Marker argument for the {@link ActionCodeSettings.Builder} and {@link ActionCodeSettings}
 * constructors.
 */
public final class BuilderAccessToken {
}
