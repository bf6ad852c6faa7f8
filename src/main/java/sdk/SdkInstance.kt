/*
 * One instance of the push SDK: its id and environment, the application context, a logger to
 * android.util.Log, one background thread for its tasks, and the app's push settings. The companion
 * keeps the app's instances by id; the Application registers its own.
 */
package sdk

import android.content.Context
import android.util.Log
import java.util.concurrent.Executors

enum class Environment { LIVE, TEST }

class InstanceMeta(val instanceId: String, val environment: Environment)

class SdkInstance(
    val context: Context,
    val instanceMeta: InstanceMeta,
    val isMultipleNotificationEnabled: Boolean = true
) {
    val logger = Logger()
    val taskManager = TaskManager()

    class Logger {
        fun log(message: () -> String) {
            Log.d(TAG, message())
        }

        /** Level 1 is an error; any other level is a warning. */
        fun log(level: Int, throwable: Throwable, message: () -> String) {
            if (level == 1) Log.e(TAG, message(), throwable) else Log.w(TAG, message(), throwable)
        }
    }

    class TaskManager {
        private val executor = Executors.newSingleThreadExecutor()

        fun execute(task: () -> Unit) = executor.execute(task)
    }

    companion object {
        const val TAG = "PushSdk"
        private val instances = LinkedHashMap<String, SdkInstance>()

        @Synchronized
        fun register(instance: SdkInstance) {
            instances[instance.instanceMeta.instanceId] = instance
        }

        /** The instance of that app id, else the app's one instance (the first registered). */
        @Synchronized
        fun forAppId(appId: String?): SdkInstance = instances[appId] ?: instances.values.first()
    }
}
