package app.auth.session;

/**
 * The session a multi-factor step runs in; it is only handed around.
 */
public abstract class FactorSession {
}
