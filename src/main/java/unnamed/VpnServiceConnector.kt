/*
 * Binds to the tunnel VPN service and sends JSON commands through its binder once it is there,
 * keeping the bind flag and the binder as volatile state that other threads can read.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.beldazo.android.tunnel.BobVpnService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class VpnServiceConnector(val context: Context) {
    /** The last status the service sent; null until the first one. */
    val mutableStatus = MutableStateFlow<TunnelStatus?>(null)
    val status = mutableStatus.asStateFlow()
    /**
     * Volatile, so a bind result stored on one thread is seen by later checks on other threads.
     */
    @Volatile
    var bound = false

    var binder: TunnelInterface? = null

    /** Completed with the binder once the service is bound; replaced when the binding is lost. */
    @Volatile
    var tunnelReady = CompletableDeferred<TunnelInterface>()
    val mainHandler = Handler(Looper.getMainLooper())
    val retryRunnable = Runnable { bindVpnService() }

    val connectedListener = ConnectorListener(this)

    val serviceConnection = TunnelServiceConnection(this)

    suspend fun sendCommandAndAwaitReply(command: JSONObject, timeoutMillis: Long): JSONObject? {
        // Wait for the tunnel binder, giving up after the timeout
        val result = withTimeoutOrNull(timeoutMillis) { tunnelReady.await() }
        // Returns null when no binder arrives before the timeout, and no command is sent.
        val tunnel = result ?: return null
        // The command runs on the IO dispatcher, and its result is returned as is.
        return withContext(Dispatchers.IO) { JSONObject(tunnel.command(command.toString())) }
    }

    fun bindVpnService() {
        // A second bind is skipped while a connection is held.
        if (bound) return
        val intent = Intent(context, BobVpnService::class.java).setAction("app.example.android.tunnel.CONTROL")
        // bound stays false if binding fails, so a later call tries again.
        this.bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
}
