/*
 * Payload flags and the drawer: every notification is posted with the id NOTIFICATION_ID under its
 * campaign's tag. isSilentPush marks a shown notification that is posted without alerting.
 */
package com.moengage.pushbase.internal

import android.app.Notification
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import pushcore.PayloadParser
import pushmodel.MessagePayload
import sdk.SdkInstance

object PushUtils {
    const val NOTIFICATION_ID = 17987

    private fun manager(context: Context) = NotificationManagerCompat.from(context)

    fun isReNotification(payload: Bundle) = PayloadParser.isSet(payload, PayloadParser.RE_NOTIFICATION)

    fun isSilentPush(payload: MessagePayload) = PayloadParser.isSet(payload.bundle, PayloadParser.SILENT)

    fun getNotificationTag(campaignId: String) = campaignId

    fun notify(context: Context, notification: Notification, tag: String) =
        manager(context).notify(tag, NOTIFICATION_ID, notification)

    fun cancelNotification(context: Context, id: Int, tag: String) = manager(context).cancel(tag, id)

    fun saveToInbox(context: Context, sdkInstance: SdkInstance, payload: MessagePayload) =
        PushBaseInstanceManager.getStorageController(context, sdkInstance).saveToInbox(payload)
}
