// The VPN host API (Pigeon) that the VPN plugin serves; TunnelBackendSetup registers its channels.
package unnamed

interface TunnelBackend {
    suspend fun shouldRetryConnect(): Boolean

    suspend fun probeCaptivePortal(timeoutMs: Long): CaptivePortalState

    suspend fun connectTunnel(config: String)

    suspend fun reloadConfig(config: String, quiet: Boolean)

    suspend fun stopTunnel(reason: String)

    suspend fun eraseTunnel()

    suspend fun setLanguage(code: String)

    suspend fun tcpPing(request: TcpPingRequest): List<Long>
}
