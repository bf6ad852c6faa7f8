/*
 * Started by a notification's content intent: hands the click to the notification handler of the
 * payload's SDK instance, then finishes.
 */
package com.moengage.pushbase.activities

import android.app.Activity
import android.os.Bundle
import com.moengage.pushbase.internal.PushBaseInstanceManager
import pushcore.PayloadParser
import sdk.SdkInstance

class PushTracker : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payload = intent.extras ?: Bundle()
        val sdkInstance = SdkInstance.forAppId(payload.getString(PayloadParser.APP_ID))
        PushBaseInstanceManager.getNotificationHandler(sdkInstance).onNotificationClick(this, payload)
        finish()
    }
}
