/*
 * Heuristically checks whether a buffer looks like readable UTF-8 text. It decodes at most 16 code
 * points from a copy of the first 64 bytes, so the receiver's contents and read position stay
 * untouched.
 */
package okhttp3.logging

import java.io.EOFException
import okio.Buffer

/**
 * True if the first code points of this buffer contain no control characters other than whitespace.
 */
internal fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val prefix = Buffer()
        // 64 bytes fit exactly sixteen 4-byte code points, so this cap never cuts off a sequence
        // the loop reaches; only a shorter buffer can be truncated.
        val byteCount = size.coerceAtMost(64)
        copyTo(prefix, 0, byteCount)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        return false // Truncated UTF-8 sequence.
    }
}
