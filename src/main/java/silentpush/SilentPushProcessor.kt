/*
 * Handles a data-only push, which is never shown: records in the SDK's storage when the last one
 * came by push.
 */
package silentpush

import android.content.Context
import com.moengage.pushbase.internal.PushBaseInstanceManager
import coreutils.DateUtils
import sdk.SdkInstance

class SilentPushProcessor(private val sdkInstance: SdkInstance) {
    fun process(context: Context, isFromPush: Boolean) {
        if (isFromPush) {
            PushBaseInstanceManager.getStorageController(context, sdkInstance)
                .saveLastSilentPushTime(DateUtils.currentTimeMillis())
        }
    }
}
