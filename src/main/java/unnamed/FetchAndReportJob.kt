/*
 * Reloads configuration through the join handle and reports the outcome to reply as a list in
 * every case.
 */
package unnamed

import android.util.Log

class FetchAndReportJob(
    val joinHandle: JoinHandle,
    val reloadPath: String,
    val reloadFlag: Boolean,
    val reply: CacheStore
) {
    suspend fun run() {
        /* Éxito: una lista con un único null. Fallo: código, texto y
         * detalles del error. */
        val result = try {
            (joinHandle as JoinHandleImpl).reloadConfig(reloadPath, reloadFlag)
            listOf(null)
        } catch (e: Throwable) {
            // CallError supplies its own three fields, while any other throwable reports its class
            // name, its string form, and its cause plus stack trace.
            if (e is CallError) listOf(e.code, e.text, e.details)
            else listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
        }
        reply.report(result)
    }
}
