/*
 * Passes the link-down flag to the VPN API and sends the outcome back through the reply as a list.
 */
package unnamed

import android.util.Log

class LinkDownCommand {
    suspend fun run(api: TunnelBackend, linkDown: Boolean, reply: MessageReply) {
        // The reply is always a list: [null] on success, [code, message, details] for an ApiError,
        // or [class name, toString text, cause and stack trace] for any other Throwable.
        val result = try {
            setLinkDownCoroutine(api as VpnManager, linkDown)
            listOf(null)
        } catch (ex: ServiceException) {
            // ServiceException must be caught before Throwable so that its own fields are sent back.
            listOf(ex.code, ex.message, ex.details)
        } catch (e: Throwable) {
            listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
        }
        reply.reply(result)
    }
}
