/*
 * Runs one of three VPN tasks chosen by kind: follow the tunnel status flow, wait for the first
 * status that matches, or ask the tunnel about notification permission.
 */
package unnamed

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.json.JSONObject

class VpnCommandCoroutine(val kind: Int, val owner: VpnManager) {
    suspend fun invoke(): Any? = when (kind) {
        0 -> {
            val statusFlow = owner.tunnelClient.status
            val handler = ConnectionStateHandler(4, owner)
            // Kind 4 makes the handler run updateConnectionState for every status the flow emits.
            statusFlow.filterNotNull().collect(handler)
            Unit
        }

        1 -> {
            val statusFlow = owner.tunnelClient.status
            statusFlow.first { it?.state == "disconnected" }
        }

        else -> {
            val connector = owner.tunnelClient
            val obj = JSONObject().put("cmd", "notificationsAllowed")
            // Waits up to 5000 ms; the reply, or null, is not used.
            connector.sendCommandAndAwaitReply(obj, 5000L)
            Unit
        }
    }
}
