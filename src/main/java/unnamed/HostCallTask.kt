// ScopedHandler's coroutine for the HostApi call without arguments: runs it and replies [result] or the error list.
package unnamed

import kotlinx.coroutines.CoroutineScope

class HostCallTask(private val api: HostApi, private val reply: PluginBridge) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reply.reply(
            try {
                wrapResult(api.call())
            } catch (e: Throwable) {
                wrapError(e)
            }
        )
    }
}
