/*
 * The push listener of one SDK instance: the one that the app set, else the default listener.
 */
package pushcore

import com.moengage.pushbase.push.PushMessageListener

class PushController {
    var listener: PushMessageListener? = null
    private val defaultListener = PushMessageListener()

    fun getMessageListener() = listener ?: defaultListener
}
