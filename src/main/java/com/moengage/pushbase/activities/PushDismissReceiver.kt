/*
 * Gets a posted notification's delete intent and tells the notification handler of the payload's
 * SDK instance that it was dismissed.
 */
package com.moengage.pushbase.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.moengage.pushbase.internal.PushBaseInstanceManager
import pushcore.PayloadParser
import sdk.SdkInstance

class PushDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val payload = intent.extras ?: return
        val sdkInstance = SdkInstance.forAppId(payload.getString(PayloadParser.APP_ID))
        PushBaseInstanceManager.getNotificationHandler(sdkInstance).notifyNotificationCleared(context, payload)
    }
}
