// The UpdateApi channel handler (Pigeon): downloadAndInstall(apkPath, expectedHash) answers [null] or the error list.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UpdateApiHandler(private val api: UpdateApi) : MessageHandler {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun invoke(message: Any?, reply: PluginBridge) {
        val args = message as List<*>
        // Each call runs in its own coroutine on the main thread, and the SupervisorJob keeps one
        // failed call from cancelling later ones.
        scope.launch {
            reply.reply(
                try {
                    // Any throwable from the download, hash check or installer hand-off is caught
                    // and answered as wrapError's list instead of [null].
                    api.downloadAndInstall(args[0] as String, args[1] as String)
                    wrapResult(null)
                } catch (e: Throwable) {
                    wrapError(e)
                }
            )
        }
    }
}
