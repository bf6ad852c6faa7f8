/*
 * The push SDK's way to its stored state, all of which LocalStorageProvider keeps.
 */
package pushcore

import android.os.Bundle
import com.moengage.pushbase.internal.PushUtils
import pushmodel.MessagePayload
import pushstorage.LocalStorageProvider
import sdk.SdkInstance

/**
 * Every method except getLastNotificationTag passes straight through to LocalStorageProvider. The
 * push classes reach this controller through PushBaseInstanceManager.getStorageController.
 */
class StorageController(private val localStorage: LocalStorageProvider, private val sdkInstance: SdkInstance) {
    fun storeCampaignId(campaignId: String) = localStorage.storeCampaignId(campaignId)

    /**
     * True once storeCampaignId has run for the id. NotificationValidator.isAlreadyShown lets
     * re-notifications past this check.
     */
    fun isCampaignShown(campaignId: String) = localStorage.isCampaignShown(campaignId)

    /**
     * Overwrites the single last id, whereas storeCampaignId adds to the set of shown ids.
     */
    fun storeCampaignIdForNotification(campaignId: String) = localStorage.storeCampaignIdForNotification(campaignId)

    fun getLastCampaignId() = localStorage.getLastCampaignId()

    /** The tag that the last posted campaign went under, blank when none was posted. */
    fun getLastNotificationTag() = getLastCampaignId()?.let { PushUtils.getNotificationTag(it) } ?: ""

    /**
     * Null when no template state is stored, that is, before saveTemplateState runs or after
     * removeTemplateState.
     */
    fun getCampaignPayload(campaignId: String) = localStorage.getCampaignPayload(campaignId)

    fun saveToInbox(payload: MessagePayload) = localStorage.saveToInbox(payload)

    fun saveCampaignAttributes(payload: Bundle) = localStorage.saveCampaignAttributes(payload)

    fun saveTemplateState(payload: MessagePayload) = localStorage.saveTemplateState(payload)

    fun removeTemplateState(campaignId: String) = localStorage.removeTemplateState(campaignId)

    fun saveServerConfig(config: String) = localStorage.saveServerConfig(config)

    fun getServerConfig() = localStorage.getServerConfig()

    fun setPushEnabled(enabled: Boolean) = localStorage.setPushEnabled(enabled)

    /**
     * Defaults to true until a server config's push_enabled, applied by ServerConfigProcessor,
     * turns it off. NotificationValidator.isSdkStateValid reads it.
     */
    fun isPushEnabled() = localStorage.isPushEnabled()

    fun saveLastSilentPushTime(time: Long) = localStorage.saveLastSilentPushTime(time)
}
