/*
 * These tests feed FCM messages, built from a Bundle of gcm.n.* keys, into NotificationService and
 * inspect what the shadow NotificationManager holds. They check the posted notification's title,
 * text and channel, both channels' importance and sound, and the tap intent chosen by
 * TipoNotificacion and URL. They also check the group summary that NotificationHandler posts.
 */
package com.obvizo.superx24.ui.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.google.firebase.messaging.RemoteMessage
import com.obvizo.superx24.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun aMessagePostsTheFixedTitleAndItsBodyOnTheHighChannel() {
        val notification = receive()
        // The service keeps its last notification id in idNotificacionG, drawn from 65 to 79, and
        // receive() reads the notification back by that id.
        assertTrue(NotificationService.idNotificacionG in 65..79)
        assertEquals(1, shadowOf(manager).allNotifications.size)
        // The title is fixed, whatever the message carries.
        assertEquals("Sky Parcel", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Tu paquete llegó", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("1", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("1").importance)
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("2").importance)
        // Channel 2 plays the app's raw ding sound, addressed by package name and resource id.
        assertEquals("android.resource://com.obvizo.superx24/${R.raw.ding}", manager.getNotificationChannel("2").sound.toString())

        Robolectric.buildService(NotificationService::class.java).create().get().onNewToken("token")
        // A new token is only logged under the service's tag.
        assertTrue(ShadowLog.getLogsForTag("NotificationService").any { it.msg == "Refreshed token" })
    }

    @Test
    fun aDataOnlyMessageAndOneWithoutBodyAreStillPosted() {
        // Without gcm.n.e, RemoteMessage treats the message as data-only, and without a body there
        // is no text; both cases must still post.
        for (missing in listOf("gcm.n.e", "gcm.n.body")) {
            val notification = receive(missing to null)
            assertEquals("Sky Parcel", notification.extras.getString(Notification.EXTRA_TITLE))
        }
    }

    @Test
    fun theTapIntentFollowsTipoNotificacion() {
        var tap = tap(receive())
        assertEquals("com.obvizo.ABRIR", tap.action)
        // With no TipoNotificacion, the tap intent uses the message's click action and carries no
        // type extra.
        assertNull(tap.getStringExtra("TipoNotificacion"))

        tap = tap(receive("TipoNotificacion" to "2"))
        assertEquals("com.obvizo.ABRIR", tap.action)
        assertEquals("2", tap.getStringExtra("TipoNotificacion"))

        tap = tap(receive("TipoNotificacion" to "3", "URL" to "https://paquetes.example/123"))
        // Type 3 opens the message's URL with a view intent.
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals("https://paquetes.example/123", tap.dataString)

        // Below API 26 there are no channels, and type 2 opens the URL.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        tap = tap(receive("TipoNotificacion" to "2", "URL" to "https://paquetes.example/123"))
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals("https://paquetes.example/123", tap.dataString)
    }

    @Test
    fun theSummaryIsPostedUnder1001OnTheChannelAskedFor() {
        NotificationHandler(app).publishNotificationSummaryGroup(false)
        // 1001 is the summary's fixed id, so the second call replaces the first and only the
        // channel changes.
        var summary = shadowOf(manager).getNotification(1001)
        assertEquals("2", summary.channelId)
        // FLAG_GROUP_SUMMARY marks this notification as the group's header.
        assertTrue(summary.flags and Notification.FLAG_GROUP_SUMMARY != 0)

        NotificationHandler(app).publishNotificationSummaryGroup(true)
        summary = shadowOf(manager).getNotification(1001)
        assertEquals("1", summary.channelId)
    }

    private fun tap(notification: Notification): Intent {
        // Sending the PendingIntent makes Robolectric record the started activity on the
        // application.
        notification.contentIntent.send()
        return shadowOf(app).nextStartedActivity
    }

    /** A null value leaves that key out of the message. */
    private fun receive(vararg data: Pair<String, String?>): Notification {
        val message = Bundle()
        // The defaults mark a notification message and give it a body and a click action.
        message.putString("gcm.n.e", "1")
        message.putString("gcm.n.body", "Tu paquete llegó")
        message.putString("gcm.n.click_action", "com.obvizo.ABRIR")
        data.forEach { (key, value) -> if (value == null) message.remove(key) else message.putString(key, value) }
        // Each message goes to a new service instance, created through its lifecycle so it has a
        // context.
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(RemoteMessage(message))
        return shadowOf(manager).getNotification(NotificationService.idNotificacionG)
    }
}
