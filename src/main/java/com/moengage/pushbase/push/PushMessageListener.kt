/*
 * The push callbacks that the app may override. g decides whether a notification shows, h may give
 * the builder, c and b see it before and after build, j may take over a click (true: the app
 * handled it), and k, l and i tell of a notification received, posted and dismissed.
 */
package com.moengage.pushbase.push

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import pushmodel.MessagePayload

open class PushMessageListener {
    open fun g(context: Context, payload: Bundle): Boolean = true

    open fun h(context: Context, payload: MessagePayload): NotificationCompat.Builder? = null

    open fun c(builder: NotificationCompat.Builder, context: Context, payload: MessagePayload) {}

    open fun b(notification: Notification, context: Context, payload: Bundle) {}

    open fun j(activity: Activity, payload: Bundle): Boolean = false

    open fun k(context: Context, payload: Bundle) {}

    open fun l(context: Context, payload: Bundle) {}

    open fun i(context: Context, payload: Bundle) {}
}
