/*
 * Opens what a clicked notification asks for: its deep link or web URL, else the app's launch
 * activity, with the payload as extras.
 */
package click

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import pushcore.PayloadParser
import sdk.SdkInstance

class ClickHandler(private val sdkInstance: SdkInstance) {
    fun handleClick(activity: Activity, payload: Bundle) {
        val url = payload.getString(PayloadParser.NAVIGATION_URL)
        val intent = if (url.isNullOrBlank()) {
            activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        activity.startActivity(intent.putExtras(payload))
    }
}
