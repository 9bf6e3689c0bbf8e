// Stand-in for com.google.firebase.auth.FirebaseAuth: an in-memory sign-in service. It keeps the accounts and the
// signed-in user of the running app; a new app process (a new Application) starts with none, also through an
// instance kept from before.
// Accounts are matched by email, so the same person signing in by email link, Google or Facebook is one account.
// Provider tokens (Google ID tokens, Facebook access tokens) are read as "header.payload.signature" with a
// base64url JSON payload holding "sub" or "id", and "email" and "name" when known.
// Email sign-in links are action links ".../__/auth/action?mode=signIn&oobCode=CODE&continueUrl=URL", possibly
// wrapped in the "link" parameter of a dynamic link; CODE is the base64url (no padding) of "email:nonce", and each
// code signs in once.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import app.auth.session.ActionLink;
import app.auth.session.EmailCredential;
import app.auth.session.User;

import c.e.a.c.j.h.ep;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static final String ACTION_URL = "https://auth.premo.invalid/__/auth/action";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final SecureRandom random = new SecureRandom();
    private Object owner;
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByProviderId = new HashMap<>();
    private final Set<String> usedLinkCodes = new HashSet<>();
    private FirebaseUser currentUser;

    private static final class Account {
        final String uid;
        String email;
        String displayName;
        String password;
        String providerId;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The service of the given app: there is one app, the running one. */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /** A new Application (a new process) finds no accounts and nobody signed in. */
    private synchronized void startOfProcess() {
        Object app = FirebaseApp.getInstance().getApplication();
        if (app != owner) {
            owner = app;
            accountsByEmail.clear();
            accountsByProviderId.clear();
            usedLinkCodes.clear();
            currentUser = null;
        }
    }

    public FirebaseApp getApp() {
        return FirebaseApp.getInstance();
    }

    public synchronized FirebaseUser getCurrentUser() {
        startOfProcess();
        return currentUser;
    }

    public synchronized void signOut() {
        startOfProcess();
        currentUser = null;
    }

    /** A user a sign-in call has completed for (with its token response) becomes the signed-in user when asked. */
    public synchronized void setCurrentUser(User user, ep tokenResponse, boolean makeCurrent) {
        startOfProcess();
        FirebaseUser firebaseUser = (FirebaseUser) user;
        firebaseUser.updateToken(tokenResponse);
        if (makeCurrent) {
            currentUser = firebaseUser;
        }
    }

    /** As above; with sameUserOnly, a response for a user who is no longer the signed-in one is dropped. */
    public static void setCurrentUser(FirebaseAuth auth, User user, ep tokenResponse, boolean makeCurrent,
                                      boolean sameUserOnly) {
        synchronized (auth) {
            FirebaseUser current = auth.getCurrentUser();
            if (sameUserOnly && (current == null || !current.getUid().equals(((FirebaseUser) user).getUid()))) {
                return;
            }
            auth.setCurrentUser(user, tokenResponse, makeCurrent);
        }
    }

    /**
     * Signs in again the account an ID token (its uid) was given to; a given user must be that account.
     */
    public synchronized Task<AuthResult> signInWithIdToken(User user, String idToken) {
        startOfProcess();
        requireNotEmpty(idToken);
        Account account = null;
        for (Account a : accountsByProviderId.values()) {
            if (a.uid.equals(idToken)) {
                account = a;
            }
        }
        for (Account a : accountsByEmail.values()) {
            if (a.uid.equals(idToken)) {
                account = a;
            }
        }
        if (account == null || (user != null && !((FirebaseUser) user).getUid().equals(account.uid))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_USER_TOKEN",
                    "This user's credential isn't valid for this project."));
        }
        return Tasks.forResult(signIn(account, account.providerId, false, null));
    }

    /** The current user's ID token (its uid); fails when nobody is signed in. */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NO_SIGNED_IN_USER",
                    "Please sign in before trying to get a token."));
        }
        return user.getIdToken(forceRefresh);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        startOfProcess();
        if (credential == null) {
            throw new NullPointerException("credential");
        }
        JSONObject claims = readTokenPayload(credential.identityToken());
        String providerUserId = claims == null ? "" : claims.optString("sub", claims.optString("id", ""));
        if (providerUserId.isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        String provider = credential.getProvider();
        String email = claims.optString("email", "");
        String name = claims.optString("name", "");
        String providerKey = provider + ":" + providerUserId;

        Account account = accountsByProviderId.get(providerKey);
        if (account == null && !email.isEmpty()) {
            account = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        }
        boolean isNew = account == null;
        if (isNew) {
            account = newAccount(email.isEmpty() ? null : email);
        }
        accountsByProviderId.put(providerKey, account);
        if (account.displayName == null && !name.isEmpty()) {
            account.displayName = name;
        }
        return Tasks.forResult(signIn(account, provider, isNew, credential));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        startOfProcess();
        requireNotEmpty(email);
        requireNotEmpty(password);
        Account account = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        boolean isNew = account == null;
        if (isNew) {
            // An address signing in for the first time opens its account with this password.
            account = newAccount(email);
            account.password = password;
        } else if (!password.equals(account.password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return Tasks.forResult(signIn(account, "password", isNew, null));
    }

    /** Builds the sign-in link for the address; the link is logged, as no mail leaves this service. */
    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        startOfProcess();
        requireNotEmpty(email);
        if (settings == null) {
            throw new NullPointerException("actionCodeSettings");
        }
        if (!settings.canHandleCodeInApp()) {
            throw new IllegalArgumentException("You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.");
        }
        if (settings.getUrl() == null || settings.getUrl().isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_MISSING_CONTINUE_URI",
                    "A continue URL must be provided in the request."));
        }
        byte[] nonce = new byte[9];
        random.nextBytes(nonce);
        String code = base64Url((email + ":" + base64Url(nonce)).getBytes(StandardCharsets.UTF_8));
        String link = Uri.parse(ACTION_URL).buildUpon()
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", code)
                .appendQueryParameter("continueUrl", settings.getUrl())
                .build().toString();
        Log.i(TAG, "sign-in link for " + email + ": " + link);
        return Tasks.forResult(null);
    }

    public boolean isSignInWithEmailLink(String link) {
        return EmailCredential.isEmailLink(link);
    }

    public synchronized Task<AuthResult> signInWithEmailLink(String email, String emailLink) {
        startOfProcess();
        requireNotEmpty(email);
        requireNotEmpty(emailLink);
        String code = linkCode(emailLink);
        String codeEmail = code == null ? null : emailOfCode(code);
        if (codeEmail == null || usedLinkCodes.contains(code)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        if (!codeEmail.equalsIgnoreCase(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL",
                    "The email address does not match the one the sign-in link was sent to."));
        }
        usedLinkCodes.add(code);
        Account account = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        boolean isNew = account == null;
        if (isNew) {
            account = newAccount(email);
        }
        return Tasks.forResult(signIn(account, "password", isNew, null));
    }

    private Account newAccount(String email) {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        Account account = new Account(uid.toString());
        account.email = email;
        if (email != null) {
            accountsByEmail.put(email.toLowerCase(Locale.ROOT), account);
        }
        return account;
    }

    private AuthResult signIn(Account account, String providerId, boolean isNew, AuthCredential credential) {
        account.providerId = providerId;
        currentUser = new FirebaseUser(this, account.uid, account.email, account.displayName, providerId);
        return new AuthResult(currentUser, new AdditionalUserInfo(providerId, isNew), credential);
    }

    /** The oobCode of a sign-in action link, looking inside a dynamic link's "link" parameter; null if none. */
    private static String linkCode(String link) {
        ActionLink actionLink = ActionLink.parse(link);
        return actionLink != null && actionLink.getType() == ActionLink.TYPE_EMAIL_SIGN_IN ? actionLink.getCode() : null;
    }

    private static String emailOfCode(String code) {
        try {
            String decoded = new String(Base64.decode(code, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8);
            int sep = decoded.lastIndexOf(':');
            return sep > 0 ? decoded.substring(0, sep) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject readTokenPayload(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void requireNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
}
