package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@c.e.a.c.g.b0.l0.d_2.a_2(creator = "EmailAuthCredentialCreator")
public class EmailCredential extends AuthCredential {

    @b.b.h0
    public static final Parcelable.Creator<EmailCredential> CREATOR = new EmailAuthCredentialCreator();

    @c.e.a.c.g.b0.l0.d_2.c_2(getter = "getEmail", id = 1)
    private String email;

    @b.b.i0
    @c.e.a.c.g.b0.l0.d_2.c_2(getter = "getPassword", id = 2)
    private String password;

    @b.b.i0
    @c.e.a.c.g.b0.l0.d_2.c_2(getter = "getSignInLink", id = 3)
    private final String emailLink;

    @b.b.i0
    @c.e.a.c.g.b0.l0.d_2.c_2(getter = "getCachedState", id = 4)
    private String cachedState;

    @c.e.a.c.g.b0.l0.d_2.c_2(getter = "isForLinking", id = 5)
    private boolean forLinking;

    /**
     * Initialize a EmailAuthCredential.
     *
     * @param email    The email for the account.
     * @param password The password for the account.
     */
    @c.e.a.c.g.b0.l0.d_2.b_2
    public EmailCredential(@c.e.a.c.g.b0.l0.d_2.e_2(id = 1) String email,
                            @b.b.i0 @c.e.a.c.g.b0.l0.d_2.e_2(id = 2) String password,
                            @b.b.i0 @c.e.a.c.g.b0.l0.d_2.e_2(id = 3) String emailLink,
                            @b.b.i0 @c.e.a.c.g.b0.l0.d_2.e_2(id = 4) String cachedState,
                            @c.e.a.c.g.b0.l0.d_2.e_2(id = 5) boolean forLinking) {
        // Email goes through y.g before it is stored.
        this.email = c.e.a.c.g.b0.y.g(email);
        // At least one of password or emailLink must be non-empty. Null and "" both count as
        // missing.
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
    public static boolean isEmailLink(@b.b.h0 String link) {
        // Null or empty input returns false without parsing.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        ActionLink linkData = ActionLink.parse(link);
        // A link counts only if it parses (non-null) and its type is exactly 4.
        return linkData != null && linkData.getType() == 4;
    }

    @Override
    @b.b.h0
    public String getSignInMethod() {
        // An empty password means the constructor check guaranteed a non-empty emailLink.
        return TextUtils.isEmpty(password) ? "emailLink" : "password";
    }

    @Override
    @b.b.h0
    public final AuthCredential copyWithoutSecrets() {
        // All five fields are passed through unchanged.
        return new EmailCredential(this.email, this.password, emailLink, cachedState, forLinking);
    }

    /**
     * This mutates this instance and returns it rather than a copy. It always sets forLinking to
     * true.
     */
    @b.b.h0
    public final EmailCredential withCachedState(@b.b.h0 User firebaseUser) {
        this.cachedState = firebaseUser.getCachedState();
        forLinking = true;
        return this;
    }

    /**
     * Returns whether this credential has a sign-in link.
     */
    public final boolean hasEmailLink() {
        // Returns false for both null and "".
        return !TextUtils.isEmpty(emailLink);
    }

    @Override
    public void writeToParcel(@b.b.h0 Parcel parcel, int flags) {
        int start = c.e.a.c.g.b0.l0.c_2.a(parcel);
        c.e.a.c.g.b0.l0.c_2.Y(parcel, 1, email, false);
        c.e.a.c.g.b0.l0.c_2.Y(parcel, 2, password, false);
        c.e.a.c.g.b0.l0.c_2.Y(parcel, 3, emailLink, false);
        c.e.a.c.g.b0.l0.c_2.Y(parcel, 4, cachedState, false);
        c.e.a.c.g.b0.l0.c_2.g(parcel, 5, forLinking);
        c.e.a.c.g.b0.l0.c_2.b(parcel, start);
    }

    @Override
    @b.b.h0
    public String getProvider() {
        return "password";
    }

    @b.b.i0
    public final String getCachedState() {
        return cachedState;
    }

    @b.b.h0
    public final String getEmail() {
        return email;
    }

    @b.b.i0
    public final String getPassword() {
        return password;
    }

    @b.b.i0
    public final String getEmailLink() {
        return emailLink;
    }

    public final boolean isForLinking() {
        return forLinking;
    }
}
