/*
 * The server-driven config that a payload may carry, a JSON object under
 * PayloadParser.SERVER_CONFIG. saveConfig keeps it; processConfig applies it when the payload brought
 * one: its push_enabled switches the SDK's push off or on again for later payloads.
 */
package com.moengage.pushbase.internal

import android.content.Context
import android.os.Bundle
import org.json.JSONObject
import pushcore.PayloadParser
import pushmodel.MessagePayload
import sdk.SdkInstance

class ServerConfigProcessor(private val sdkInstance: SdkInstance) {
    fun saveConfig(context: Context, payload: Bundle) {
        val config = payload.getString(PayloadParser.SERVER_CONFIG) ?: return
        PushBaseInstanceManager.getStorageController(context, sdkInstance).saveServerConfig(config)
    }

    fun processConfig(context: Context, payload: MessagePayload) {
        if (!payload.bundle.containsKey(PayloadParser.SERVER_CONFIG)) return
        val storage = PushBaseInstanceManager.getStorageController(context, sdkInstance)
        val config = storage.getServerConfig() ?: return
        storage.setPushEnabled(JSONObject(config).optBoolean("push_enabled", true))
    }
}
