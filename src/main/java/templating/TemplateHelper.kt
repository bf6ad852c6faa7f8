/*
 * Rich templates. The one template is the payload's template text as the notification's expanded
 * (big text) style. removeTemplate drops the template state stored for a campaign.
 */
package templating

import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.moengage.pushbase.internal.PushBaseInstanceManager
import pushcore.PayloadParser
import sdk.SdkInstance
import templatemodel.TemplateInput
import templatemodel.TemplateResult

object TemplateHelper {
    fun buildTemplate(context: Context, input: TemplateInput, sdkInstance: SdkInstance): TemplateResult {
        val text = input.payload.bundle.getString(PayloadParser.TEMPLATE)
        if (text.isNullOrBlank()) return TemplateResult(false)
        input.builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))
        return TemplateResult(true)
    }

    fun removeTemplate(context: Context, payload: Bundle, sdkInstance: SdkInstance) {
        val campaignId = payload.getString(PayloadParser.CAMPAIGN_ID) ?: return
        PushBaseInstanceManager.getStorageController(context, sdkInstance).removeTemplateState(campaignId)
    }
}
