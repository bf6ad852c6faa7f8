/*
 * A push payload as PayloadParser reads it, with the Bundle it came in.
 */
package pushmodel

import android.os.Bundle

class MessagePayload(
    val bundle: Bundle,
    val campaignId: String,
    val title: String,
    val text: String,
    val imageUrl: String?,
    val campaignConfig: CampaignConfig
)

/**
 * isDisabled leaves the campaign out of the one-notification-at-a-time rule; the notification tag,
 * when present, names the notifications to withdraw.
 */
class CampaignConfig(
    val isInboxOnly: Boolean,
    val isUpdateOnly: Boolean,
    val isDisabled: Boolean,
    private val notificationTag: String?
) {
    fun getNotificationTag() = notificationTag
}
