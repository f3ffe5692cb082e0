package com.obvizo.superx24.ui.notifications

import android.app.Notification
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

class NotificationService : FirebaseMessagingService() {
    private lateinit var notificationHandler: NotificationHandler

    private val tagName = NotificationService::class.java.simpleName

    override fun onNewToken(token: String?) {
        Log.d(tagName, "Refreshed token")
    }

    /**
     * A data-only message has no notification payload, so its click action, sound and body stay
     * null. FCM calls this for notification messages only while the app is in the foreground.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val notification = remoteMessage.notification
        val data = remoteMessage.data
        val click = remoteMessage.notification?.clickAction
        val sound = remoteMessage.notification?.sound


        // Built per message, so channel creation runs every time.
        notificationHandler = NotificationHandler(this)

        val mensaje: String? = notification?.body

        // The title is fixed; a missing body is shown as empty text.
        sendNotification("Sky Parcel", mensaje,data,click,sound)
        Log.d(tagName, "Message click: "+click)
        Log.d(tagName, "Message sound: "+sound)

        // Log the data payload.
        Log.d(tagName, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(tagName, "Message Notification Body: ${it.body}")
        }
    }



    private fun sendNotification(title: String?, mensaje: String?,data: Map<String, String>,click: String?,sound: String?) {

        // nextInt(15) yields 0–14, so ids fall in 65–79. A repeated id replaces the earlier
        // notification.
        idNotificacionG = Random().nextInt(15) + 65
        // Always posted as high importance.
        val builder: Notification.Builder? = notificationHandler.createNotification(title!!, mensaje ?: "", true, data,click,sound)
        val notificationManager = notificationHandler.getManager()
        notificationManager.notify(idNotificacionG, builder!!.build())
    }

    companion object {
        private const val TAG = "FirebaseMessgeService"
        var idNotificacionG: Int = 0
    }
}
