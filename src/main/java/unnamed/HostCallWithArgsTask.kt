// ScopedHandler's coroutine for the HostApi call with [name, number]: runs it and replies [result] or the error list.
package unnamed

import kotlinx.coroutines.CoroutineScope

class HostCallWithArgsTask(
    private val api: HostApi,
    private val name: String,
    private val value: Long,
    private val reply: PluginBridge,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reply.reply(
            try {
                wrapResult(api.call(name, value))
            } catch (e: Throwable) {
                wrapError(e)
            }
        )
    }
}
