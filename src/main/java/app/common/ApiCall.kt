/*
 * One API request. execute runs executeOnBackground on the first dispatcher and hands its result,
 * or the error it ended in, to the caller's callbacks on the second.
 */
package app.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ApiCall<T>(
    private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val resultDispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    abstract suspend fun executeOnBackground(): T

    fun execute(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Job =
        CoroutineScope(resultDispatcher).launch {
            runCatching { withContext(backgroundDispatcher) { executeOnBackground() } }
                .fold(onSuccess, onError)
        }
}
