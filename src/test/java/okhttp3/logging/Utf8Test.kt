/*
 * Checks okhttp's isProbablyUtf8 on okio buffers: mixed-script text with a surrogate pair, a tab
 * and a newline passes, and the check leaves the buffer unread. A control byte, or a multi-byte
 * sequence cut short at the end, fails.
 */
package okhttp3.logging

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Utf8Test {
    @Test
    fun textIsUtf8AndTheBufferIsLeftAsItWas() {
        val buffer = Buffer().writeUtf8("plain, héllo 日本 \uD83D\uDE00\t\n")
        val size = buffer.size
        assertTrue(buffer.isProbablyUtf8())
        // The check only peeks; the size and content stay unchanged for a later read.
        assertEquals(size, buffer.size)
        assertEquals("plain, héllo 日本 \uD83D\uDE00\t\n", buffer.readUtf8())
    }

    @Test
    fun controlBytesAndTruncatedSequencesAreNot() {
        assertFalse(Buffer().writeUtf8("a\u0001b").isProbablyUtf8())
        assertFalse(Buffer().writeUtf8("ok ").writeByte(0xE6).writeByte(0x97).isProbablyUtf8())
    }
}
