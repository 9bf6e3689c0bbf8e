// Stand-in for com.facebook.FacebookActivity: the Facebook login screen. It lists the device's Facebook accounts
// (AccountManager type "com.facebook.auth.login", named by their address), returns at once when there is just one,
// and cancels when there is none. The result carries the user's id (derived from the address) and a token holding
// that id, and the address when the "email" permission was asked for.
package com.facebook;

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
import java.util.ArrayList;
import java.util.Locale;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the Facebook SDK, whose activity runs the login through Facebook's app or a web
        // dialog, this stub only picks among the device's accounts of type ACCOUNT_TYPE and never
        // contacts Facebook.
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
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        boolean withEmail = permissions != null && permissions.contains("email");
        // The id is made here rather than by Facebook: "10" followed by one decimal digit per
        // digest byte (byte value mod 10, so 0xff gives 5) until it is 17 characters long.
        byte[] digest = sha256(account.name.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        StringBuilder userId = new StringBuilder("10");
        for (int i = 0; userId.length() < 17; i++) {
            userId.append((digest[i] & 0xff) % 10);
        }
        try {
            JSONObject payload = new JSONObject().put("id", userId.toString());
            if (withEmail) {
                payload.put("email", account.name);
            }
            String body = b64("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
            String token = body + "." + b64(sha256(body.getBytes(StandardCharsets.UTF_8)));
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, userId.toString())
                    .putExtra(EXTRA_TOKEN, token));
        } catch (JSONException e) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, e.getMessage()));
        }
        finish();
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
