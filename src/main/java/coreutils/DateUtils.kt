/*
 * The push SDK's clock.
 */
package coreutils

object DateUtils {
    fun currentTimeMillis() = System.currentTimeMillis()
}
