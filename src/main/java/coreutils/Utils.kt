/*
 * Shared helpers of the push SDK: one background thread for callbacks, and the SDK's own
 * SharedPreferences.
 */
package coreutils

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.Executors

object Utils {
    private val executor = Executors.newSingleThreadExecutor()

    fun runOnBackground(block: () -> Unit) = executor.execute(block)

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE)
}
