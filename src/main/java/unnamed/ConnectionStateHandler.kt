/*
 * Runs one of five collector actions, chosen by kind, on each value it receives: forward it,
 * refresh a cache, capture it and stop the flow, react to an update event, or rebuild the VPN
 * route.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build

class ConnectionStateHandler(val kind: Int, val target: Any) : uj {
    override suspend fun g(value: Any?) {
        when (kind) {
            0 -> (target as ValueSink).accept(value)

            1 -> {
                val store = target as CachedStore
                // A refresh is only started while the cache has not reached a FinalState.
                if (store.cache.currentState() !is FinalState) {
                    CachedStore.refresh(store, true)
                }
            }

            2 -> {
                (target as ResultHolder).value = value
                // The value is stored before the exception, so the holder is already filled when
                // the flow is aborted.
                throw FlowAbortException(this)
            }

            3 -> {
                val event = value as UpdateEvent
                val container = target as DependencyContainer
                if (event.status == UpdateStatus.CONFIRMING) {
                    val intent: Intent? = Globals.pendingIntent
                    // The shared intent is cleared before it is launched, so it is used at most
                    // once even when launching fails.
                    Globals.pendingIntent = null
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

            else -> updateConnectionState(value as ActiveNetwork)
        }
    }

    suspend fun updateConnectionState(n: ActiveNetwork) {
        val manager = target as VpnManager
        // The status is fetched again on the VPN dispatcher, and the later fields come from that
        // result, not from n.
        val status = DispatchHelpers.runOn(manager.vpnDispatcher, TunnelTask(manager, n, null, 7)) as ActiveNetwork
        val state = when (status.state) {
            "connecting" -> Format.CONNECTING
            "connected" -> Format.CONNECTED
            "reasserting" -> Format.REASSERTING
            "disconnecting" -> Format.DISCONNECTING
            else -> Format.DISCONNECTED
        }
        val timestamp = status.timestamp
        val detail = status.detail
        val reason = status.reason
        // Only "expired" and "stopped" map to a stop kind; any other reason gives null.
        val stopKind = if (reason == "expired") Encoding.EXPIRED else if (reason == "stopped") Encoding.STOPPED else null
        val enabled = status.enabled
        val route = ProxyRoute(state, timestamp, detail, stopKind, enabled)
        manager.proxyRoute = route
        // The route is stored before the reconnect task is told, so the task sees the same value
        // the manager holds.
        manager.reconnectTask?.onRoute(route)
        // This checks the state of the incoming network n, not the state of the freshly fetched
        // status.
        if (n.state == "connected") {
            val scheduler = manager.probeScheduler
            if (Build.VERSION.SDK_INT >= 33) {
                if (!scheduler.suspended && !scheduler.disabled) {
                    scheduler.pending = true
                    // Without window focus, pending stays true and the probe is not run here.
                    if (scheduler.activity.hasWindowFocus()) {
                        scheduler.probe()
                    }
                }
            }
        }
    }
}
