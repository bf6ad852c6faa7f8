/*
 * Withdraws the drawer notifications posted under a tag.
 */
package com.moengage.pushbase.internal

import androidx.core.app.NotificationManagerCompat
import sdk.SdkInstance

class NotificationCanceller(private val sdkInstance: SdkInstance) {
    fun cancel(tag: String) {
        val manager = NotificationManagerCompat.from(sdkInstance.context)
        manager.activeNotifications.filter { it.tag == tag }.forEach { manager.cancel(it.tag, it.id) }
    }
}
