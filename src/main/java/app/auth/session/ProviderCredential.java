/*
 * Carries up to two tokens for sign-in, picks one of them as the identity token, and writes both
 * as one safe-parcel object by id.
 */
package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A Google credential: an ID token, an access token, or both. Written with ids 1 (ID token) and
 * 2 (access token), as {@link ProviderCredentialCreator} reads them.
 */
public class ProviderCredential extends com.google.firebase.auth.AuthCredential {

    /**
     * Android finds this static CREATOR by name when it rebuilds the object from a parcel.
     */
    @NonNull
    public static final Parcelable.Creator<ProviderCredential> CREATOR = new ProviderCredentialCreator();

    @Nullable
    private final String idToken;

    @Nullable
    private final String accessToken;

    public ProviderCredential(@Nullable String idToken, @Nullable String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    @Override
    public String getProvider() {
        return ProviderCredentialFactory.GOOGLE_PROVIDER_ID;
    }

    @NonNull
    @Override
    public String getSignInMethod() {
        return ProviderCredentialFactory.GOOGLE_PROVIDER_ALIAS;
    }

    @NonNull
    @Override
    public AuthCredential copyWithoutSecrets() {
        return new ProviderCredential(idToken, accessToken);
    }

    /**
     * The ID token when there is one, else the access token.
     */
    @Override
    protected String identityToken() {
        // An empty ID token counts as absent: ID token "" with access token "abc" gives "abc", and
        // both null gives null.
        return idToken == null || idToken.isEmpty() ? accessToken : idToken;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null token is left out of the parcel, and the reader
        // then leaves it null.
        SafeParcelWriter.writeString(parcel, 1, idToken, false);
        SafeParcelWriter.writeString(parcel, 2, accessToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
