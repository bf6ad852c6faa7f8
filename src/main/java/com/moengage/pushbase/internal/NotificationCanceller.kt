/*
 * Withdraws the drawer notification posted under a tag.
 */
package com.moengage.pushbase.internal

import sdk.SdkInstance

class NotificationCanceller(private val sdkInstance: SdkInstance) {
    fun cancel(tag: String) = PushUtils.cancelNotification(sdkInstance.context, PushUtils.NOTIFICATION_ID, tag)
}
