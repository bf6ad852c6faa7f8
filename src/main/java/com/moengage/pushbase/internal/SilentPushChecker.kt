/*
 * Tells a data-only push, which is never shown.
 */
package com.moengage.pushbase.internal

import pushcore.PayloadParser
import pushmodel.MessagePayload

class SilentPushChecker {
    fun isSilent(payload: MessagePayload) = PayloadParser.isSet(payload.bundle, PayloadParser.DATA_ONLY)
}
