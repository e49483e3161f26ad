package unnamed

import android.util.Log

suspend fun SubscriptionFetcher.errorReportingFetch(key: String, force: Boolean, statusBus: PluginBridge) {
    // Success is sent as a single null entry; a failure as name, message and stack trace.
    val serviceError: List<Any?> = try {
        reload(key, force)
        listOf(null)
    } catch (e: Throwable) {
        if (e is ServiceException) {
            listOf(e.name, e.message, e.stacktrace)
        } else {
            listOf(
                e.javaClass.simpleName,
                e.toString(),
                "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}",
            )
        }
    }

    statusBus.sendError(serviceError)
}
