/*
 * Runs one payload send on the ee.m context and publishes [null] on success or a three-element
 * error list to the callback.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.withContext

suspend fun sendPayloadCoroutine(
    repository: PayloadStore,
    source: SourceType,
    name: String,
    value: String,
    callback: CacheStore
) {
    // Success replies with a one-element list; failure with [code, message, details].
    val result = try {
        val store = repository as CacheStore
        withContext(ee.m) {
            sendPayloadStep(source, store, name, value)
        }
        listOf(null)
    } catch (error: Throwable) {
        // A CommandException keeps its own code, text and extra, and any other throwable reports
        // its class name, string form, cause and stack trace.
        if (error is CommandException) {
            listOf(error.code, error.text, error.extra)
        } else {
            listOf(
                error.javaClass.simpleName,
                error.toString(),
                "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
            )
        }
    }

    callback.publish(result as List<Any?>)
}
