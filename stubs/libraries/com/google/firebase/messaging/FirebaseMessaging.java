// Stand-in for com.google.firebase.messaging.FirebaseMessaging: hands out this app installation's push token.
// The token is made on first request and kept for the running app; a new app process (a new Application)
// gets a new one, also through an instance kept from before.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private Object owner;
    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public synchronized Task<String> getToken() {
        Object app = currentApplication();
        if (app != owner) {
            owner = app;
            token = null;
        }
        if (token == null) {
            SecureRandom random = new SecureRandom();
            byte[] id = new byte[16];
            byte[] secret = new byte[96];
            random.nextBytes(id);
            random.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            token = Base64.encodeToString(id, flags) + ":APA91b" + Base64.encodeToString(secret, flags);
        }
        return Tasks.forResult(token);
    }
}
