/*
 * Builds the notification of one payload: the default builder on the SDK's channel, its defaults
 * (the delete intent among them), its content intent and its big-picture style.
 */
package com.moengage.pushbase.internal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.moengage.pushbase.activities.PushDismissReceiver
import java.net.URL
import pushmodel.MessagePayload
import sdk.SdkInstance

/**
 * Each method after createDefaultBuilder adds to the builder that the caller passes in, and the
 * caller builds and posts the result. Both PendingIntents are keyed by the campaign id's hash, so
 * reposting a campaign replaces that campaign's own intents and not another campaign's.
 */
class PushNotificationBuilder(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val payload: MessagePayload
) {
    /**
     * FLAG_UPDATE_CURRENT puts the newest payload's extras into an existing PendingIntent with the
     * same request code, and FLAG_IMMUTABLE keeps the receiving side from changing them.
     */
    private val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

    fun createDefaultBuilder(): NotificationCompat.Builder {
        // Creating a channel that already exists does not reset the importance the user chose, so
        // this call can run for every notification.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
        )
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(payload.title)
            .setContentText(payload.text)
            .setAutoCancel(true)
    }

    fun setDefaults(builder: NotificationCompat.Builder) {
        val dismissIntent = Intent(context, PushDismissReceiver::class.java).putExtras(payload.bundle)
        // The delete and content intents share this request code, but a broadcast PendingIntent
        // and an activity PendingIntent never match each other.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
            .setDeleteIntent(PendingIntent.getBroadcast(context, payload.campaignId.hashCode(), dismissIntent, flags))
    }

    fun setContentIntent(builder: NotificationCompat.Builder, intent: Intent) {
        builder.setContentIntent(PendingIntent.getActivity(context, payload.campaignId.hashCode(), intent, flags))
    }

    fun buildImageNotification(builder: NotificationCompat.Builder) {
        // Opens the image URL on the calling thread. A null or malformed imageUrl throws here,
        // before any style is set.
        val image = URL(payload.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(image))
    }

    companion object {
        const val CHANNEL_ID = "push_default"
    }
}
