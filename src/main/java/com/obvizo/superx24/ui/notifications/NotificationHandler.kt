/*
 * Builds and posts the app's system notifications. Constructing it registers a high- and a
 * low-importance channel on API 26 and up. createNotification picks a channel, or the pre-channel
 * path below 26, and stores a launch intent in a shared field. That intent is rewritten according
 * to the TipoNotificacion entry of the data map, and the returned builder carries a one-shot
 * PendingIntent that the caller must build and post. publishNotificationSummaryGroup posts a
 * fixed-id summary for the group that channel notifications join, and the system
 * NotificationManager is fetched lazily and cached.
 */
package com.obvizo.superx24.ui.notifications

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.obvizo.superx24.R

class NotificationHandler(base: Context) : ContextWrapper(base) {

    /**
     * Set by createNotification and then read or replaced by the helper it calls, so both helpers
     * depend on createNotification having run first.
     */
    private var intent: Intent? = null
    private var manager: NotificationManager? = null
    /**
     * Last TipoNotificacion value read from a message's data; it is null when the map has no such
     * key.
     */
    private var tipoNotificacion: String?=null

    private val CHANNEL_HIGH_NAME = "HIGH CHANNEL"
    private val CHANNEL_LOW_NAME = "LOW CHANNEL"
    /**
     * Fixed id for the summary notification, so each publish replaces the previous summary instead
     * of adding another.
     */
    private val SUMMARY_GROUP_ID = 1001
    private val SUMMARY_GROUP_NAME = "GROUPING"

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the channel
     * name properties or they would still be null when the channels are created.
     */
    init {
        createChannels()
    }

    /**
     * Lazily caches the system service; createChannels reaches it during construction, so it must
     * not depend on later initialization.
     */
    fun getManager(): NotificationManager {
        if (manager == null) {
            manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }
        return manager!!
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Once a channel id exists on a device, its sound, vibration and importance can no
            // longer be changed by recreating it; edits here only reach fresh installs or new ids.
            val channelHigh = NotificationChannel(CHANNEL_HIGH_ID, CHANNEL_HIGH_NAME, NotificationManager.IMPORTANCE_HIGH)
            channelHigh.enableLights(true)
            channelHigh.lightColor = Color.YELLOW
            channelHigh.setShowBadge(true)
            channelHigh.enableVibration(true)
            channelHigh.vibrationPattern = longArrayOf(100L, 200L, 300L, 300L, 200L, 100L) //custom vibrate pattern
            // Points at the bundled raw ding resource through this app's package; null audio
            // attributes leave the system defaults in place.
            channelHigh.setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.ding), null)


            val channelLow = NotificationChannel(CHANNEL_LOW_ID, CHANNEL_LOW_NAME, NotificationManager.IMPORTANCE_LOW)
            channelLow.enableLights(true)
            channelLow.lightColor = Color.YELLOW
            channelLow.setShowBadge(true)
            channelLow.enableVibration(true)
            channelLow.vibrationPattern = longArrayOf(100L, 200L, 300L, 300L, 200L, 100L)//custom vibrate pattern
            channelLow.setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.ding), null)//custom sound for channel


            // Creating a channel that already exists does not duplicate it, so running this on
            // every construction is harmless.
            getManager().createNotificationChannel(channelHigh)
            getManager().createNotificationChannel(channelLow)
        }
    }

    /**
     * Sets the click intent from clickAction before branching; on API 26+ the importance flag
     * picks between channel "1" and channel "2".
     */
    fun createNotification(title: String, message: String, isHighImportance: Boolean, data: Map<String,String>,clickAction: String?,sound: String?): Notification.Builder? {
        intent = Intent(clickAction);
        this.intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return if (isHighImportance) {
                createNotificationWithChannel(title, message, CHANNEL_HIGH_ID,data,clickAction,sound)
            } else {
                createNotificationWithChannel(title, message, CHANNEL_LOW_ID,data,clickAction,sound)
            }
        } else {
            return createNotificationWithoutChannel(title, message, data,sound)
        }
    }

    //region Creacion de notificacion con canal (android 8) -------------------------------------------------
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationWithChannel(title: String,
                                              message: String,
                                              channelId: String?, data: Map<String,String>,clickAction: String?,sound: String?): Notification.Builder? {
        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.bigText(message)
        bigStyle.setBigContentTitle("")
        bigStyle.setSummaryText("")

        var myuri= Uri.parse("android.resource://" + packageName + "/" + R.raw.ding)

        // Reached from createNotification only on API 26+, so from there the null return below
        // does not occur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nb: Notification.Builder = Notification.Builder(getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(Notification.BigTextStyle().bigText(message))
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(resources.getColor(R.color.colorPrimary))
                .setSmallIcon(getNotificationIcon())
                .setShowWhen(true)
                .setGroup(SUMMARY_GROUP_NAME)
                .setAutoCancel(true)
                .setSound(myuri)

            // Kotlin's equals on a nullable String is false for null, so a missing type matches no
            // branch and the clickAction intent stays in place.
            tipoNotificacion= data["TipoNotificacion"]

            if(tipoNotificacion.equals("1")){

                Log.d(ContentValues.TAG, "Message id: 1")
            }
            if(tipoNotificacion.equals("2")){
                Log.d(ContentValues.TAG, "Message id: 2")
                // Only type 2 carries the type forward, as an extra under the key
                // TipoNotificacion.
                this.intent!!.putExtra("TipoNotificacion", data["TipoNotificacion"])
            }
            if(tipoNotificacion.equals("3")){
                Log.d(ContentValues.TAG, "Message id: 3")
                // Type 3 discards the clickAction intent and opens the URL from the data map
                // instead.
                intent = Intent(Intent.ACTION_VIEW)
                this.intent!!.setData(Uri.parse(data["URL"]))
            }

            // PendingIntent matches intents while ignoring extras, so each notification gets its own
            // request code; an equal earlier one would be reused. FLAG_ONE_SHOT lets it fire once.
            nb.setContentIntent(PendingIntent.getActivity(applicationContext, System.currentTimeMillis().toInt(), this.intent,PendingIntent.FLAG_ONE_SHOT))
            return nb
        }
        return  null

    }
    //endregion---------------------------------------------------------------------------------------------

    //region Creacion de notificacion sin canal  (android 7) ------------------------------------------------
    private fun createNotificationWithoutChannel(title: String, message: String, data: Map<String, String>,sound: String?): Notification.Builder? {
        var myuri= Uri.parse("android.resource://" + packageName + "/" + R.raw.ding)

        // Below API 26 there are no channels, so priority, vibration and sound set on the builder
        // are what take effect.
        val notification = Notification.Builder(this)
            .setContentTitle(title)
            .setStyle(Notification.BigTextStyle().bigText(message))
            .setPriority(Notification.PRIORITY_HIGH)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setColor(resources.getColor(R.color.colorPrimary))
            .setSmallIcon(getNotificationIcon())
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000)) //custom vibrate pattern
            .setDefaults(Notification.DEFAULT_LIGHTS) // disable default sound
            .setSound(myuri)

        tipoNotificacion= data["TipoNotificacion"]

        Log.d(ContentValues.TAG, "Message idddd: "+tipoNotificacion)
        // This path always attaches the type, under the key "tipo", before the type checks, so a
        // later replacement of the intent drops it.
        this.intent!!.putExtra("tipo", data["TipoNotificacion"])
        if(tipoNotificacion.equals("1")){
            Log.d(ContentValues.TAG, "Message id: 1")
        }
        // Here type 2 also replaces the intent with a VIEW of data["URL"], unlike the channel path.
        if(tipoNotificacion.equals("2")){
            Log.d(ContentValues.TAG, "Message id: 2")
            intent = Intent(Intent.ACTION_VIEW)
            this.intent!!.setData(Uri.parse(data["URL"]))
        }
        if(tipoNotificacion.equals("3")){
            Log.d(ContentValues.TAG, "Message id: 3")
            intent = Intent(Intent.ACTION_VIEW)
            this.intent!!.setData(Uri.parse(data["URL"]))
        }

        // toInt keeps the low 32 bits of the millisecond clock, so calls made in different
        // milliseconds get different request codes.
        notification.setContentIntent(PendingIntent.getActivity(applicationContext, System.currentTimeMillis().toInt(), this.intent,PendingIntent.FLAG_ONE_SHOT))
        return notification
    }
    //endregion---------------------------------------------------------------------------------------------

    //region Crear Grupo de notificaciones ----------------------------------------------------------------------
    fun publishNotificationSummaryGroup(isHighImportance: Boolean) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The summary has to be posted on a channel; it uses the same one as the notifications
            // it groups.
            val CHANNEL_ID = if (isHighImportance) CHANNEL_HIGH_ID else CHANNEL_LOW_ID
            val notification = Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setGroup(SUMMARY_GROUP_NAME)
                .setGroupSummary(true)
                .build()
            getManager().notify(SUMMARY_GROUP_ID, notification) //Publish the notification

        } else {
            val notification = NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setGroup(SUMMARY_GROUP_NAME)
                .build()
            // Sets the count shown for the summary to 1 on older versions.
            notification.number = 1
            getManager().notify(SUMMARY_GROUP_ID, notification) //Publish the notification
        }
    }
    //endregion-------------------------------------------------------------------------------------------------

    //region Icono de notificacion -----------------------------------------------------------------------------
    private fun getNotificationIcon(): Int {
        // Every notification and summary uses this single drawable as its small icon.
        return  R.drawable.notification60x60

    }
    //endregion------------------------------------------------------------------------------------------------

    companion object {
        /**
         * Public so that other code can refer to the channels; changing an id makes a new channel
         * while the old one stays registered on the device.
         */
        val CHANNEL_HIGH_ID = "1"
        val CHANNEL_LOW_ID = "2"
    }
}
