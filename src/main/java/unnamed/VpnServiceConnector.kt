/*
 * Binds to the tunnel VPN service and sends JSON commands through its binder once it is there,
 * keeping the bind flag and config as volatile state that other threads can read.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.beldazo.android.tunnel.BobVpnService
import org.json.JSONObject

class VpnServiceConnector(val context: Context) {
    val connectionFactory = ConnectionFactory(Globals.initialState)
    val dispatcher = StatusFlow(connectionFactory)
    /**
     * Volatile, so a bind result stored on one thread is seen by later checks on other threads.
     */
    @Volatile
    var bound = false

    var binder: TunnelInterface? = null

    @Volatile
    var config: ConnectorConfig = Globals.newConfig()
    val mainHandler = Handler(Looper.getMainLooper())
    val retryRunnable = TaskRunnable(9, this)

    val connectedListener = ConnectorListener(this)

    val serviceConnection = TunnelServiceConnection(this)

    suspend fun sendCommandAndAwaitReply(command: JSONObject, timeoutMillis: Long): Any? {
        // Wait for the tunnel binder, giving up after the timeout
        val result = SuspendHelpers.runWithTimeout(timeoutMillis, AwaitBinderBlock(this, null, 2))
        // Returns null when no binder arrives before the timeout, and no command is sent.
        val tunnel = result as TunnelInterface? ?: return null
        val defaultDispatcher = DispatcherProvider.defaultDispatcher
        val ioDispatcher = IoDispatcher.instance
        // The command runs on the IO dispatcher, and its result is returned as is.
        return DispatchHelpers.runOn(ioDispatcher, TunnelTask(tunnel, command, null, 5))
    }

    fun bindVpnService() {
        // A second bind is skipped while a connection is held.
        if (bound) return
        val intent = Intent(context, BobVpnService::class.java).setAction("app.example.android.tunnel.CONTROL")
        // Flag 1 is Context.BIND_AUTO_CREATE; bound stays false if binding fails, so a later call
        // tries again.
        this.bound = context.bindService(intent, serviceConnection, 1)
    }
}
