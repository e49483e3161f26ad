/*
 * Reloads the configuration through the VPN API and reports the outcome to reply as a list in
 * every case.
 */
package unnamed

import android.util.Log

class ReloadConfigCall(
    val backend: TunnelBackend,
    val config: String,
    val quiet: Boolean,
    val reply: MessageReply
) {
    suspend fun run() {
        /* Success: a list holding one null. Failure: the error's code, text
         * and details. */
        val result = try {
            backend.reloadConfig(config, quiet)
            listOf(null)
        } catch (e: Throwable) {
            // ServiceException supplies its own three fields, while any other throwable reports its
            // class name, its string form, and its cause plus stack trace.
            if (e is ServiceException) listOf(e.code, e.message, e.details)
            else listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
        }
        reply.reply(result)
    }
}
