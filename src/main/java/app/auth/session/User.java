package app.auth.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.e.a.c.j.h.ep;

import com.google.firebase.FirebaseApp;

/**
 * A signed-in account as the sign-in callbacks see it: the app it belongs to, the token response
 * it was last given, and the state a credential saves for linking to it.
 */
public abstract class User {

    @NonNull
    public abstract FirebaseApp getApp();

    /**
     * Keeps the response as this user's latest token.
     */
    public abstract void updateToken(@NonNull ep response);

    @Nullable
    public abstract String getCachedState();
}
