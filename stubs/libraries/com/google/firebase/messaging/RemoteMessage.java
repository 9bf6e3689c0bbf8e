// Stand-in for com.google.firebase.messaging.RemoteMessage: a push message read from the extras of the delivering
// intent. Keys "gcm.notification.title" / "gcm.notification.body" (or "gcm.n.title" / "gcm.n.body") make the
// notification part; every other key that is not a "google." / "gcm." / "from" / "collapse_key" field is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("collapse_key")) {
                    continue;
                }
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        String body = field("body");
        if (field("title") == null && body == null) {
            return null;
        }
        return new Notification(body);
    }

    private String field(String name) {
        String value = bundle.getString("gcm.notification." + name);
        return value != null ? value : bundle.getString("gcm.n." + name);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
