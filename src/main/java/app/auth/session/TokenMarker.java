/*
 * Empty final class with no fields or methods, so it holds no state.
 */
package app.auth.session;

public final class TokenMarker {
}
