// The identity store's channel handler (Pigeon): index picks write, read or remove, as IdentityApiSetup registers them.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class IdentityApiHandler(private val stores: PluginBridge, private val index: Int) : MessageHandler {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun invoke(message: Any?, reply: PluginBridge) {
        val args = message as List<*>
        val target = IdentityTarget.values()[(args[0] as Number).toInt()]
        scope.launch {
            if (index == 0) {
                // The write body answers by itself.
                writeIdentityValue(stores, target, args[1] as String, args[2] as String, reply)
            } else {
                reply.reply(
                    try {
                        // remove answers no value (the job gives Unit), read the value.
                        val value = StoreCommandJob(target, stores, args[1] as String, if (index == 2) 0 else 1).run()
                        wrapResult(if (index == 2) null else value)
                    } catch (e: Throwable) {
                        wrapError(e)
                    }
                )
            }
        }
    }
}
