/*
 * Stores a campaign's attributes, and its template state that getCampaignPayload reads back.
 */
package com.moengage.pushbase.internal

import android.content.Context
import android.os.Bundle
import pushmodel.MessagePayload
import sdk.SdkInstance

/**
 * Each call fetches the instance's StorageController from PushBaseInstanceManager and passes the
 * payload on, so callers need only a context and an SDK instance.
 */
object CampaignStorage {
    fun saveCampaignAttributes(context: Context, sdkInstance: SdkInstance, payload: Bundle) =
        PushBaseInstanceManager.getStorageController(context, sdkInstance).saveCampaignAttributes(payload)

    /**
     * Kept under the payload's campaign id, the key that getCampaignPayload reads back.
     */
    fun saveTemplateState(context: Context, sdkInstance: SdkInstance, payload: MessagePayload) =
        PushBaseInstanceManager.getStorageController(context, sdkInstance).saveTemplateState(payload)
}
