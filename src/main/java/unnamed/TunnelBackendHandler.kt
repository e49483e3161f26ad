// The VPN API channel handler (Pigeon): index picks the method, as TunnelBackendSetup registers them, and answers [result] or the error list.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class TunnelBackendHandler(private val api: TunnelBackend, private val index: Int) : MessageHandler {
    /** The plugin waits on the activity and the service, so each call runs as a coroutine on the main thread. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun invoke(message: Any?, reply: PluginBridge) {
        val args = message as List<*>?
        scope.launch {
            when (index) {
                // These bodies answer by themselves.
                2 -> sessionCommandCoroutine(4, api, reply)
                3 -> ReloadConfigCall(api, args!![0] as String, args[1] as Boolean, reply).run()
                4 -> sessionCommandCoroutine(6, api, reply)
                7 -> sessionCommandCoroutine(5, api, reply)
                8 -> sessionCommandCoroutine(7, api, reply)
                9 -> sessionCommandCoroutine(3, api, reply)
                10 -> sessionCommandCoroutine(0, api, reply)
                11 -> sessionCommandCoroutine(1, api, reply)
                12 -> sessionCommandCoroutine(2, api, reply)
                13 -> LinkDownCommand().run(api, args!![0] as Boolean, reply)
                else -> reply.reply(
                    try {
                        wrapResult(
                            when (index) {
                                0 -> api.connectTunnel(args!![0] as String).let { null }
                                1 -> api.stopTunnel(args!![0] as String).let { null }
                                5 -> api.tcpPing(args!![0] as TcpPingRequest)
                                6 -> api.probeCaptivePortal(args!![0] as Long)
                                14 -> VpnManager.applySettingsProposal(api as VpnManager, args!![0] as ReconnectSettings).let { null }
                                else -> api.setLanguage(args!![0] as String).let { null }
                            }
                        )
                    } catch (e: Throwable) {
                        wrapError(e)
                    }
                )
            }
        }
    }
}
