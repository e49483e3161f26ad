// The updater's Flutter API (DependencyContainer kind 8): tells Dart each step of an app update and waits for its answer.
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine

class UpdateFlutterApi(private val messenger: Messenger) {

    /** Sends [status, downloaded, total]; a Dart error or a channel nobody listens on throws ServiceException. */
    suspend fun send(event: UpdateEvent) = suspendCancellableCoroutine<kotlin.Unit> { cont ->
        val name = "dev.flutter.pigeon.vpn_app.UpdateFlutterApi.onUpdate"
        Channel(messenger, name, AppApiSetup.getCodec(), null)
            .send(listOf(event.status.name, event.downloaded, event.total), ChannelReplyHandler(cont, name, 0))
    }
}
