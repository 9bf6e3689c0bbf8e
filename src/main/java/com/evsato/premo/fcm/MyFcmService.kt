package com.evsato.premo.fcm

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFcmService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            val dataMessage = "FCM Data Message : ${remoteMessage.data}"

            // Check if message contains a notification payload.
            remoteMessage.notification?.also {
                // A notification without a body yields an empty message here.
                val pushMsg: String =  it.body ?: ""
                val pushType: String? = remoteMessage.data["pushType"]
                val bodyMessage = "FCM Notification Message Body : $pushMsg"
                // Sent only when both data and notification payloads exist; pushType is null if
                // the data lacks that key.
                val intent = Intent("pushMessage")
                intent.putExtra("pushMsg", pushMsg)
                intent.putExtra("pushType", pushType)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        }


    }

}
