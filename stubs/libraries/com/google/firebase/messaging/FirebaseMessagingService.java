// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: a Service that turns a delivered push
// intent (action com.google.firebase.MESSAGING_EVENT or com.google.android.c2dm.intent.RECEIVE, the message fields as
// extras) into onMessageReceived, and a token intent (action com.google.firebase.messaging.NEW_TOKEN, extra "token")
// into onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction()) || ACTION_RECEIVE.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                if (token != null) {
                    onNewToken(token);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
