// The AppApi channel handler (Pigeon): index picks the method, as AppApiSetup registers them, and answers [result] or the error list.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AppApiHandler(private val api: AppApi, private val index: Int) : MessageHandler {
    /** openSettings waits for the person to come back, so calls run as coroutines on the main thread (at once when already there). */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Dart sends the arguments as a list, null for a method without any. */
    override fun invoke(message: Any?, reply: PluginBridge) {
        val args = message as List<*>?
        scope.launch {
            val answer = try {
                wrapResult(
                    when (index) {
                        0 -> api.capabilities()
                        1 -> api.timeZone()
                        2 -> api.composeMail(args!![0] as String, args[1] as String, args[2] as String)
                        3 -> api.shareLink(args!![0] as String, args[1] as String?).let { null }
                        4 -> api.openSettings(args!![0] as String?)
                        5 -> api.setLaunchTheme(args!![0] as Boolean?).let { null }
                        6 -> api.androidIdSha256()
                        else -> api.keyAttestation(args!![0] as String, args[1] as String)
                    }
                )
            } catch (e: Throwable) {
                wrapError(e)
            }
            reply.reply(answer)
        }
    }
}
