/*
 * Runs one tunnel command picked by index on the VPN plugin and publishes either a one-element
 * result list or a three-element error list to the callback. Commands 0 to 2 run on the
 * plugin's dispatcher, and the others run in the caller's context.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.withContext

suspend fun sessionCommandCoroutine(
    caseIndex: Int,
    session: TunnelBackend,
    callback: MessageReply
) {
    // Success replies with a one-element list; failure with [code, message, details].
    val result = try {
        // A backend that is not a VpnManager makes this cast throw, which is then published as
        // an error list.
        val target = session as VpnManager
        val outcome: Any? = when (caseIndex) {
            0 -> {
                val network = target.networkType
                // With no network type, an all-null memory is returned and no file is read.
                if (network == null) {
                    NetworkMemory(null, null, null, null)
                } else {
                    withContext(target.vpnDispatcher) { target.networkMemory(network) }
                }
            }
            1 -> withContext(target.vpnDispatcher) {
                target.stepResult(3)
            }
            2 -> withContext(target.vpnDispatcher) {
                target.stepResult(4)
            }
            3 -> {
                target.shouldRetryConnect()
            }
            4 -> {
                // Erase gives no reply value, so [null] is published.
                target.eraseTunnel()
                null
            }
            5 -> {
                target.checkAlwaysOn()
            }
            6 -> {
                target.fetchStats()
            }
            else -> {
                // Any index outside 0 to 6, negative ones included, lands here.
                target.diagnosticReport()
            }
        }

        listOf(outcome)
    } catch (error: Throwable) {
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
