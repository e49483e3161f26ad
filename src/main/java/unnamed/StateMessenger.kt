// Pigeon FlutterApi that hands DeviceStateMonitor's snapshots to Dart and waits for Dart's answer.
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine

class StateMessenger(private val messenger: Messenger) {

    /** A Dart side that does not listen (yet) answers with "channel-error": that push is dropped, the next change is sent again. */
    suspend fun send(snapshot: Snapshot) {
        runCatching {
            suspendCancellableCoroutine<kotlin.Unit> { cont ->
                val name = "dev.flutter.pigeon.bobvpn.DeviceStateApi.onStateChanged"
                // The bobvpn API file's codec (ValueCodec table 3), which writes Snapshot.
                Channel(messenger, name, FilesApiSetup.codec.value as PayloadCodec, null)
                    .send(listOf(snapshot), ChannelReplyHandler(cont, name, 0))
            }
        }
    }
}
