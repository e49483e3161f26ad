/*
 * Holds two suspend routines: one passes a flag to the host API and sends the outcome back through
 * the plugin bridge as a list, and the other saves a boolean preference under the given name in
 * the context's preference store.
 */
package unnamed

import android.content.Context
import android.util.Log

class StatusLoadCoroutine {
    suspend fun load(api: HostApi, flag: Boolean, bridge: PluginBridge) {
        // The reply is always a list: [null] on success, [code, message, details] for an ApiError,
        // or [class name, toString text, cause and stack trace] for any other Throwable.
        val result = try {
            (api as HostApiImpl).setFlag(flag)
            listOf(null)
        } catch (ex: ApiError) {
            // ApiError must be caught before Throwable so that its own fields are sent back.
            listOf(ex.code, ex.message, ex.details)
        } catch (e: Throwable) {
            listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
        }
        bridge.reply(result)
    }

    suspend fun load(name: String, host: SettingsHost, flag: Boolean): Unit {
        val key = PreferenceKey(name)
        val context: Context = host.context
        val store = PreferenceStores.of(context)
        
        val action = SetPreferenceAction(key, flag, null)
        SuspendHelpers.edit(store, action)
    }
}
