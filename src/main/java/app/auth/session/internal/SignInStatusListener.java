package app.auth.session.internal;

import com.google.android.gms.common.api.Status;

/**
 * A sign-in listener that is also told the status of a failed call.
 */
public interface SignInStatusListener extends SignInCompletionListener {
    void handleStatus(Status status);
}
