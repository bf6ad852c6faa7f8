/*
 * Exposes device and app facts. Most values are read from android.os.Build on every access, some
 * are fixed strings or numbers, and getCarrierName queries TelephonyManager.
 */
package app.common

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

class DeviceInfo {
    val connectionType: String
        get() = "MOBILE"
    val manufacturer
        get() = Build.MANUFACTURER
    val model
        get() = Build.MODEL
    fun getCarrierName(mContext: Context): String {
        // The safe cast yields null if the service is absent or of another type, and the method
        // then returns "unknown".
        val manager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return manager?.networkOperatorName ?: "unknown"
    }
    val osName: String
        get() = "ANDROID"
    val osVersion
        get() = Build.VERSION.RELEASE
    val platform: String
        get() = "ANDROID"
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT
    val deviceTypeId: String
        get() = "3"
    val appVersionCode: Int
        get() = 165
}
