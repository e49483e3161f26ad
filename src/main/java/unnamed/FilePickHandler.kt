// The FilesApi channel handler (Pigeon): index 0 serves pick([PickKind, Long]), 1 serves open([path, name]), answering [result] or the error list.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FilePickHandler(private val api: FilePickerApi, private val index: Int) : MessageHandler {
    /** The picker waits on the activity, so each call runs as a coroutine on the main thread. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun invoke(message: Any?, reply: PluginBridge) {
        val args = message as List<*>
        scope.launch {
            val answer = try {
                wrapResult(
                    when (index) {
                        0 -> api.pickFile(args[0] as PickKind, args[1] as Long)
                        else -> api.viewFile(args[0] as String, args[1] as String)
                    }
                )
            } catch (e: Throwable) {
                wrapError(e)
            }
            reply.reply(answer)
        }
    }
}
