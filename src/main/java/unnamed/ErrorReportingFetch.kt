package unnamed

import android.util.Log

suspend fun TunnelBackend.errorReportingFetch(key: String, force: Boolean, statusBus: MessageReply) {
    // Success is sent as a single null entry; a failure as code, message and details.
    val serviceError: List<Any?> = try {
        reloadConfig(key, force)
        listOf(null)
    } catch (e: Throwable) {
        if (e is ServiceException) {
            listOf(e.code, e.message, e.details)
        } else {
            listOf(
                e.javaClass.simpleName,
                e.toString(),
                "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}",
            )
        }
    }

    statusBus.reply(serviceError)
}
