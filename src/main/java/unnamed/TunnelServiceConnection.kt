// VpnServiceConnector's binding to the service: holds the binder while connected, registers the status listener.
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CompletableDeferred

class TunnelServiceConnection(private val connector: VpnServiceConnector) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The service runs in this process, so the binder is the service's TunnelBinder itself.
        val tunnel = service?.queryLocalInterface(TunnelInterface.DESCRIPTOR) as TunnelInterface? ?: return
        connector.binder = tunnel
        tunnel.registerListener(connector.connectedListener)
        connector.tunnelReady.complete(tunnel)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Commands wait again until the system binds the restarted service.
        connector.binder = null
        connector.tunnelReady = CompletableDeferred()
    }

    override fun onBindingDied(name: ComponentName?) {
        // A dead binding is never reconnected by the system, so it is dropped and made again.
        onServiceDisconnected(name)
        connector.context.unbindService(this)
        connector.bound = false
        connector.mainHandler.post(connector.retryRunnable)
    }
}
