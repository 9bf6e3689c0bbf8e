// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity: the Google account chooser. It
// lists the device's accounts of type "com.google" (AccountManager), returns at once when there is just one, and
// cancels when there is none. The result carries the account's id (derived from its address), its address when
// asked for, and an ID token for the server client id when asked for.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.ACCOUNT_EMAIL";
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.ACCOUNT_NAME";
    public static final String EXTRA_ACCOUNT_ID_TOKEN = "com.google.android.gms.auth.ACCOUNT_ID_TOKEN";
    public static final String ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the library's activity, which runs Google's own account picker, this one reads
        // com.google accounts straight from AccountManager and lists their names in a plain
        // ListView.
        final Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (accounts.length == 1) {
            choose(accounts[0]);
            return;
        }
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> choose(accounts[position]));
        setContentView(list);
    }

    private void choose(Account account) {
        String email = account.name;
        String id = accountId(email);
        Intent result = new Intent().putExtra(EXTRA_ACCOUNT_ID, id);
        boolean withEmail = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        if (withEmail) {
            result.putExtra(EXTRA_ACCOUNT_EMAIL, email);
        }
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (clientId != null) {
            result.putExtra(EXTRA_ACCOUNT_ID_TOKEN, idToken(clientId, id, withEmail ? email : null));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** A stable 21-digit id for an address. */
    private static String accountId(String email) {
        // The library returns the id Google assigns the account; here it is "1" plus 20 digits,
        // each a SHA-256 byte of the lowercased address mod 10.
        byte[] digest = sha256(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder("1");
        for (int i = 0; id.length() < 21; i++) {
            id.append((digest[i] & 0xff) % 10);
        }
        return id.toString();
    }

    private static String idToken(String clientId, String id, String email) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            long now = System.currentTimeMillis() / 1000;
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", clientId)
                    .put("sub", id)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (email != null) {
                payload.put("email", email).put("email_verified", true);
            }
            String body = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
            // Google's ID tokens are RS256-signed; this one's header says alg none and its last
            // part is only a SHA-256 of header and payload.
            return body + "." + b64(sha256(body.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
