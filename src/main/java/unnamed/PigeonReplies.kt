// The Pigeon reply shapes the app's channel handlers answer with: [value] for a result, [code, message, details] for an error.
@file:JvmName("PigeonReplies")

package unnamed

import android.util.Log

fun wrapResult(value: Any?): List<Any?> = listOf(value)

/** A ServiceException keeps its own code, message and details; any other error names its class. */
fun wrapError(error: Throwable): List<Any?> =
    if (error is ServiceException) {
        listOf(error.code, error.message, error.details)
    } else {
        listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
    }
