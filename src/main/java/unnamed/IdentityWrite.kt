/*
 * Writes one identity value on the IO dispatcher and replies [null] on success or a three-element
 * error list.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun writeIdentityValue(
    stores: PluginBridge,
    target: IdentityTarget,
    name: String,
    value: String,
    reply: MessageReply
) {
    // Success replies with a one-element list; failure with [code, message, details].
    val result = try {
        withContext(Dispatchers.IO) {
            writeToStore(target, stores, name, value)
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

    reply.reply(result)
}

/** Writes [value] under [name] into the store [target] names: the synced one (PluginBridge kind 17 primary) or the device one. */
private suspend fun writeToStore(target: IdentityTarget, store: PluginBridge, name: String, value: String) {
    when (target) {
        IdentityTarget.REMOVE -> (store.primary as IdentityMigrator).migrate { it + (name to value) }
        IdentityTarget.GET -> (store.secondary as KeyValueStore).write(name, value)
    }
}
