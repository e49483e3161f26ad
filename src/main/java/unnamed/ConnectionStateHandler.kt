/*
 * Runs one of four collector actions, chosen by kind, on each value it receives: forward it,
 * capture it and stop the flow, react to an update event, or rebuild the VPN route.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
class ConnectionStateHandler(val kind: Int, val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (target as FlowCollector<Any?>).emit(value)

            2 -> {
                (target as Ref.ObjectRef<Any?>).element = value
                // The value is stored before the exception, so the holder is already filled when
                // the flow is aborted.
                throw FlowAbortException(this)
            }

            3 -> {
                val event = value as UpdateEvent
                val container = target as DependencyContainer
                if (event.status == UpdateStatus.CONFIRMING) {
                    val intent: Intent? = UpdateState.pendingConfirmation
                    // The shared intent is cleared before it is launched, so it is used at most
                    // once even when launching fails.
                    UpdateState.pendingConfirmation = null
                    if (intent != null) {
                        try {
                            val activity = container.primary as Activity
                            activity.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            container.updateState(UpdateStatus.FAILED)
                        }
                    }
                }
                // The event is posted whether or not an intent was started.
                container.postState(event)
            }

            else -> updateConnectionState(value as TunnelStatus)
        }
    }

    suspend fun updateConnectionState(n: TunnelStatus) {
        val manager = target as VpnManager
        // The status is fetched again on the VPN dispatcher, and the later fields come from that
        // result, not from n.
        val status = withContext(manager.vpnDispatcher) { manager.tunnelClient.status.value ?: n }
        val state = when (status.state) {
            "connecting" -> VpnState.CONNECTING
            "connected" -> VpnState.CONNECTED
            "reasserting" -> VpnState.REASSERTING
            "disconnecting" -> VpnState.DISCONNECTING
            else -> VpnState.DISCONNECTED
        }
        val timestamp = status.since
        val detail = status.error
        val reason = status.reason
        // Only "expired" and "stopped" map to a stop reason; any other reason gives null.
        val stopReason = if (reason == "expired") StopReason.EXPIRED else if (reason == "stopped") StopReason.STOPPED else null
        val vpnStatus = VpnStatus(state, timestamp, detail, stopReason, status.otherVpn)
        manager.vpnStatus = vpnStatus
        // The status is stored before Dart's status API is told, so Dart sees the same value
        // the manager holds.
        manager.statusApi?.onRoute(vpnStatus)
        // This checks the state of the incoming network n, not the state of the freshly fetched
        // status.
        if (n.state == "connected") {
            val scheduler = manager.probeScheduler
            if (Build.VERSION.SDK_INT >= 33) {
                if (!scheduler.offering && !scheduler.offered) {
                    scheduler.pending = true
                    // Without window focus, pending stays true and the probe is not run here.
                    if (scheduler.activity.hasWindowFocus()) {
                        scheduler.offer()
                    }
                }
            }
        }
    }
}
