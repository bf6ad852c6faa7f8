/*
 * The checks that NotificationHandler runs on a payload and on what it built.
 */
package com.moengage.pushbase.internal

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import pushcore.PayloadParser
import pushmodel.MessagePayload
import sdk.Environment
import sdk.SdkInstance
import templatemodel.TemplateResult

class NotificationValidator(private val sdkInstance: SdkInstance) {
    private fun storage(context: Context) = PushBaseInstanceManager.getStorageController(context, sdkInstance)

    /** The app may post notifications, and no server config has switched push off. */
    fun isSdkStateValid(context: Context) =
        NotificationManagerCompat.from(context).areNotificationsEnabled() && storage(context).isPushEnabled()

    fun isPayloadValid(payload: MessagePayload) =
        payload.campaignId.isNotBlank() && (payload.title.isNotBlank() || payload.text.isNotBlank())

    fun isAlreadyShown(context: Context, payload: MessagePayload) =
        !PushUtils.isReNotification(payload.bundle) && storage(context).isCampaignShown(payload.campaignId)

    /** A payload without an app id passes; test-environment app ids end with TEST_APP_ID_SUFFIX. */
    fun isEnvironmentValid(appIdFromPayload: String?, environment: Environment) =
        appIdFromPayload == null || appIdFromPayload.endsWith(TEST_APP_ID_SUFFIX) == (environment == Environment.TEST)

    fun isTemplateRequired(context: Context, payload: MessagePayload) = payload.bundle.containsKey(PayloadParser.TEMPLATE)

    fun shouldRepost(state: TemplateResult) = state.isBackupRequired

    fun isMultipleNotificationDisabled(context: Context, payload: MessagePayload) = !sdkInstance.isMultipleNotificationEnabled

    fun shouldSetOngoing(payload: MessagePayload, state: TemplateResult) =
        PayloadParser.isSet(payload.bundle, PayloadParser.ONGOING) && state.isBackupRequired

    companion object {
        const val TEST_APP_ID_SUFFIX = "_DEBUG"
    }
}
