/*
 * Tells this SDK's push payloads from others: they carry its marker key.
 */
package pushpayload

import android.os.Bundle
import pushcore.PayloadParser

class PayloadHelper private constructor() {
    fun isMoEngagePayload(payload: Bundle) = payload.containsKey(PayloadParser.MARKER)

    companion object {
        private val instance = PayloadHelper()

        fun getInstance() = instance
    }
}
