/*
 * Runs one payload send on the IO dispatcher and publishes [null] on success or a three-element
 * error list to the callback.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendPayloadCoroutine(
    repository: PluginBridge,
    source: DataAction,
    name: String,
    value: String,
    callback: MessageReply
) {
    // Success replies with a one-element list; failure with [code, message, details].
    val result = try {
        val store = repository
        withContext(Dispatchers.IO) {
            sendPayloadStep(source, store, name, value)
        }
        listOf(null)
    } catch (error: Throwable) {
        // A ServiceException keeps its own code, message and details, and any other throwable
        // reports its class name, string form, cause and stack trace.
        if (error is ServiceException) {
            listOf(error.code, error.message, error.details)
        } else {
            listOf(
                error.javaClass.simpleName,
                error.toString(),
                "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
            )
        }
    }

    callback.reply(result)
}

/** Writes [value] under [name] into the store [source] names: the synced one (PluginBridge kind 17 primary) or the device one. */
private suspend fun sendPayloadStep(source: DataAction, store: PluginBridge, name: String, value: String) {
    when (source) {
        DataAction.REMOVE -> (store.primary as IdentityMigrator).migrate { it + (name to value) }
        DataAction.GET -> (store.secondary as KeyValueStore).write(name, value)
    }
}
