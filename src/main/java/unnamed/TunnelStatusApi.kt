// Pigeon FlutterApi that pushes the tunnel status (VpnStatus) to Dart as it changes and waits for Dart's answer.
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine

class TunnelStatusApi(private val messenger: Messenger) {
    /** Dart's answer; a Dart side that does not listen (yet) answers with "channel-error", as a failed Result. */
    suspend fun onRoute(status: VpnStatus): Result<kotlin.Unit> = runCatching {
        suspendCancellableCoroutine<kotlin.Unit> { cont ->
            val name = "dev.flutter.pigeon.bobvpn.TunnelStatusApi.onRoute"
            // The bobvpn API file's codec (ValueCodec table 3), which writes VpnStatus.
            Channel(messenger, name, FilesApiSetup.codec.value as PayloadCodec, null)
                .send(listOf(status), ChannelReplyHandler(cont, name, 1))
        }
    }
}
