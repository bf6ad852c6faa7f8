/*
 * All the push SDK's stored state, in its SharedPreferences: the shown campaign ids, the last
 * posted campaign, the inbox, campaign attributes and template state (payloads kept as JSON by
 * campaign id), the server config and the push switch it sets, and the last data-only push.
 */
package pushstorage

import android.content.SharedPreferences
import android.os.Bundle
import org.json.JSONObject
import pushcore.PayloadParser
import pushmodel.MessagePayload
import sdk.SdkInstance

/**
 * Every write is an apply, so the next read sees it at once and the disk copy is saved later.
 * Payload Bundles are flattened to JSON, key by key, under a prefix plus the campaign id.
 * getCampaignPayload rebuilds a Bundle from that JSON and parses it into a MessagePayload.
 */
class LocalStorageProvider(private val preferences: SharedPreferences, private val sdkInstance: SdkInstance) {
    /**
     * The returned set must not be changed in place, so storeCampaignId builds a new set with +
     * instead.
     */
    private fun shownIds() = preferences.getStringSet(SHOWN_IDS, emptySet())!!

    private fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    /**
     * Each Bundle value goes into the JSON as it is. Push data values are strings, so they come
     * back as strings.
     */
    private fun putPayload(key: String, payload: Bundle) =
        putString(key, JSONObject().apply { payload.keySet().forEach { put(it, payload.get(it)) } }.toString())

    /**
     * Storing the same id twice leaves the set as it was.
     */
    fun storeCampaignId(campaignId: String) = preferences.edit().putStringSet(SHOWN_IDS, shownIds() + campaignId).apply()

    fun isCampaignShown(campaignId: String) = campaignId in shownIds()

    fun storeCampaignIdForNotification(campaignId: String) = putString(LAST_CAMPAIGN_ID, campaignId)

    fun getLastCampaignId(): String? = preferences.getString(LAST_CAMPAIGN_ID, null)

    fun saveToInbox(payload: MessagePayload) = putPayload(INBOX + payload.campaignId, payload.bundle)

    /**
     * Keyed by the Bundle's own campaign id. A Bundle without one is stored under
     * campaign_attributes_null.
     */
    fun saveCampaignAttributes(payload: Bundle) = putPayload(ATTRIBUTES + payload.getString(PayloadParser.CAMPAIGN_ID), payload)

    fun saveTemplateState(payload: MessagePayload) = putPayload(TEMPLATE_STATE + payload.campaignId, payload.bundle)

    fun removeTemplateState(campaignId: String) = preferences.edit().remove(TEMPLATE_STATE + campaignId).apply()

    fun getCampaignPayload(campaignId: String): MessagePayload? {
        // Returns null when no state is stored. A stored value that is not a JSON object throws
        // JSONException.
        val json = JSONObject(preferences.getString(TEMPLATE_STATE + campaignId, null) ?: return null)
        val payload = Bundle()
        // Numbers come back as Long and everything else as String. For example, an Int 3 returns
        // as 3L, while a flag stored as "true" stays a string that PayloadParser.isSet still
        // matches.
        json.keys().forEach { key ->
            when (val value = json.get(key)) {
                is Number -> payload.putLong(key, value.toLong())
                else -> payload.putString(key, value.toString())
            }
        }
        return PayloadParser(sdkInstance).parse(payload)
    }

    fun saveServerConfig(config: String) = putString(SERVER_CONFIG, config)

    fun getServerConfig(): String? = preferences.getString(SERVER_CONFIG, null)

    fun setPushEnabled(enabled: Boolean) = preferences.edit().putBoolean(PUSH_ENABLED, enabled).apply()

    fun isPushEnabled() = preferences.getBoolean(PUSH_ENABLED, true)

    fun saveLastSilentPushTime(time: Long) = preferences.edit().putLong(LAST_SILENT_PUSH_TIME, time).apply()

    companion object {
        const val SHOWN_IDS = "shown_campaign_ids"
        const val LAST_CAMPAIGN_ID = "last_campaign_id"
        const val INBOX = "inbox_"
        const val ATTRIBUTES = "campaign_attributes_"
        const val TEMPLATE_STATE = "template_state_"
        const val SERVER_CONFIG = "server_config"
        const val PUSH_ENABLED = "push_enabled"
        const val LAST_SILENT_PUSH_TIME = "last_silent_push_time"
    }
}
