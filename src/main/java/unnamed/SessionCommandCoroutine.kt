/*
 * Runs one tunnel command picked by index on the controller and publishes either a one-element
 * result list or a three-element error list to the callback. Commands 0 to 2 run on the
 * controller's dispatcher, and the others run in the caller's context.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.withContext

suspend fun sessionCommandCoroutine(
    caseIndex: Int,
    session: TunnelBackend,
    callback: CacheStore
) {
    // Success replies with a one-element list; failure with [code, message, details].
    val result = try {
        // A backend that is not a VpnController makes this cast throw, which is then published as
        // an error list.
        val target = session as VpnController
        val outcome: Any? = when (caseIndex) {
            0 -> {
                val network = target.networkMonitor.networkTypeOrNull()
                // With no network type, an all-null report is returned and the tunnel is not
                // started.
                if (network == null) {
                    StatusReport(null, null, null, null)
                } else {
                    withContext(target.dispatcher) { target.startTunnel(network) }
                }
            }
            1 -> withContext(target.dispatcher) {
                target.stepResult(3)
            }
            2 -> withContext(target.dispatcher) {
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
                target.applyAlwaysOnSettings()
            }
            6 -> {
                target.fetchStats()
            }
            else -> {
                // Any index outside 0 to 6, negative ones included, lands here.
                target.applyDnsSettings()
            }
        }

        listOf(outcome)
    } catch (error: Throwable) {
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
