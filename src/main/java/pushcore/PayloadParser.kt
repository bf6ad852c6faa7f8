/*
 * Reads a push payload Bundle into a MessagePayload. The payload's key names are chosen here, once;
 * its values are strings, as push data arrives, and flags are "true" when set. A missing field
 * parses to empty.
 */
package pushcore

import android.os.Bundle
import pushmodel.CampaignConfig
import pushmodel.MessagePayload
import sdk.SdkInstance

class PayloadParser(private val sdkInstance: SdkInstance) {
    fun parse(payload: Bundle) = MessagePayload(
        payload,
        payload.getString(CAMPAIGN_ID, ""),
        payload.getString(TITLE, ""),
        payload.getString(TEXT, ""),
        payload.getString(IMAGE_URL),
        CampaignConfig(
            isSet(payload, INBOX_ONLY),
            isSet(payload, UPDATE_ONLY),
            isSet(payload, MULTIPLE_RULE_DISABLED),
            payload.getString(NOTIFICATION_TAG)
        )
    )

    companion object {
        const val MARKER = "moe_push"
        const val APP_ID = "moe_app_id"
        const val CAMPAIGN_ID = "moe_campaign_id"
        const val TITLE = "moe_title"
        const val TEXT = "moe_text"
        const val IMAGE_URL = "moe_image_url"
        const val INBOX_ONLY = "moe_inbox_only"
        const val UPDATE_ONLY = "moe_update_only"
        const val MULTIPLE_RULE_DISABLED = "moe_multiple_rule_disabled"
        const val NOTIFICATION_TAG = "moe_notification_tag"
        const val RE_NOTIFICATION = "moe_re_notification"
        const val SILENT = "moe_silent"
        const val DATA_ONLY = "moe_data_only"
        const val TEMPLATE = "moe_template"
        const val ONGOING = "moe_ongoing"
        const val SERVER_CONFIG = "moe_server_config"
        const val NAVIGATION_URL = "moe_navigation_url"

        fun isSet(payload: Bundle, flag: String) = payload.getString(flag) == "true"
    }
}
