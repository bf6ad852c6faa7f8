/*
 * Checks that DeviceInfo reports the device's Build fields, fixed values for its other fields and
 * the app's version code. It also checks the carrier name from TelephonyManager, and the fallback
 * when that service can't be had.
 */
package app.common

import android.content.ContextWrapper
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    @Test
    fun reportsTheDeviceAndItsCarrier() {
        // The Build fields are set before DeviceInfo is constructed, so it reports these values
        // rather than Robolectric's defaults.
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("A1")
        ShadowBuild.setVersionRelease("15")
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Carrier One")
        val info = DeviceInfo()
        assertEquals(
            listOf("Acme", "A1", "15", 35, "MOBILE", "ANDROID", "ANDROID", "3", 165),
            listOf(info.manufacturer, info.model, info.osVersion, info.sdkVersion, info.connectionType,
                info.osName, info.platform, info.deviceTypeId, info.appVersionCode)
        )
        assertEquals("Carrier One", info.getCarrierName(context))
        // A context whose getSystemService returns null makes getCarrierName return "unknown"
        // rather than fail.
        assertEquals("unknown", info.getCarrierName(object : ContextWrapper(context) {
            override fun getSystemService(name: String): Any? = null
        }))
    }
}
