/*
 * Email credential holding an address with a password, a sign-in link or both, plus an optional
 * cached state and a linking flag. The constructor rejects an empty address or a credential with
 * neither secret. getSignInMethod picks password or link from whether a password is present.
 * withCachedState turns the instance into a linking credential in place, and writeToParcel stores
 * the five values under ids 1 to 5, matching the constructor parameters.
 */
package app.auth.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SafeParcelable.Class(creator = "EmailAuthCredentialCreator")
public class EmailCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<EmailCredential> CREATOR = new EmailAuthCredentialCreator();

    @SafeParcelable.Field(getter = "getEmail", id = 1)
    private String email;

    @Nullable
    @SafeParcelable.Field(getter = "getPassword", id = 2)
    private String password;

    /**
     * The only final field; the shown code changes just cachedState and forLinking after
     * construction.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getSignInLink", id = 3)
    private final String emailLink;

    /**
     * Null unless passed in or copied from a User by withCachedState.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getCachedState", id = 4)
    private String cachedState;

    /**
     * False unless passed as true or set by withCachedState.
     */
    @SafeParcelable.Field(getter = "isForLinking", id = 5)
    private boolean forLinking;

    /**
     * Initialize a EmailAuthCredential.
     *
     * @param email    The email for the account.
     * @param password The password for the account.
     */
    @SafeParcelable.Constructor
    public EmailCredential(@SafeParcelable.Param(id = 1) String email,
                            @Nullable @SafeParcelable.Param(id = 2) String password,
                            @Nullable @SafeParcelable.Param(id = 3) String emailLink,
                            @Nullable @SafeParcelable.Param(id = 4) String cachedState,
                            @SafeParcelable.Param(id = 5) boolean forLinking) {
        // Email goes through Preconditions.checkNotEmpty before it is stored.
        this.email = Preconditions.checkNotEmpty(email);
        // At least one secret must be non-empty: a null password with a link set passes, while an
        // empty password with a null link throws. The email check runs first, so an empty email
        // fails before this.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(emailLink)) {
            throw new IllegalArgumentException(
                    "Cannot create an EmailAuthCredential without a password or emailLink.");
        }
        this.password = password;
        this.emailLink = emailLink;
        this.cachedState = cachedState;
        this.forLinking = forLinking;
    }

    /**
     * Returns whether the given link parses as an email sign-in link.
     */
    public static boolean isEmailLink(@NonNull String link) {
        // Null or empty input returns false before any parsing.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        ActionLink linkData = ActionLink.parse(link);
        // A null parse result, or any type other than 4, yields false.
        return linkData != null && linkData.getType() == 4;
    }

    @Override
    @NonNull
    public String getSignInMethod() {
        // A null or empty password selects the link method, and the constructor then guarantees a
        // non-empty link; a set password gives password even when a link is present too.
        return TextUtils.isEmpty(password) ? "emailLink" : "password";
    }

    @Override
    @NonNull
    public final AuthCredential copyWithoutSecrets() {
        // Passes all five current values, password included, back through the public constructor,
        // so its checks run again on the copy.
        return new EmailCredential(this.email, this.password, emailLink, cachedState, forLinking);
    }

    @NonNull
    public final EmailCredential withCachedState(@NonNull User firebaseUser) {
        // Changes this instance and returns it rather than a copy, so every holder of the
        // reference sees the new state.
        this.cachedState = firebaseUser.getCachedState();
        forLinking = true;
        return this;
    }

    /**
     * Returns whether this credential has a sign-in link.
     */
    public final boolean hasEmailLink() {
        // True for any non-empty link, whether or not a password is also set.
        return !TextUtils.isEmpty(emailLink);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null string is left out of the parcel rather than
        // written, so a reader keeps its default for that id.
        SafeParcelWriter.writeString(parcel, 1, email, false);
        SafeParcelWriter.writeString(parcel, 2, password, false);
        SafeParcelWriter.writeString(parcel, 3, emailLink, false);
        SafeParcelWriter.writeString(parcel, 4, cachedState, false);
        SafeParcelWriter.writeBoolean(parcel, 5, forLinking);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    @NonNull
    public String getProvider() {
        // The same for password and link credentials; only getSignInMethod tells them apart.
        return "password";
    }

    @Nullable
    public final String getCachedState() {
        return cachedState;
    }

    @NonNull
    public final String getEmail() {
        return email;
    }

    @Nullable
    public final String getPassword() {
        return password;
    }

    @Nullable
    public final String getEmailLink() {
        return emailLink;
    }

    public final boolean isForLinking() {
        return forLinking;
    }
}
