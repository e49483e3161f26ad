/*
 * Reloads configuration through the join handle and reports the outcome to reply as a list in
 * every case.
 */
package unnamed

import android.util.Log

class FetchAndReportJob(
    val joinHandle: TunnelBackend,
    val reloadPath: String,
    val reloadFlag: Boolean,
    val reply: MessageReply
) {
    suspend fun run() {
        /* Éxito: una lista con un único null. Fallo: código, texto y
         * detalles del error. */
        val result = try {
            (joinHandle as VpnManager).reloadConfig(reloadPath, reloadFlag)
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
