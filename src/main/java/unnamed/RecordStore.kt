// A store of records read through Play services, whose reads PluginBridge kinds 15 and else listen to.
package unnamed

import com.google.android.gms.tasks.OnFailureListener

interface RecordStore {
    fun decode(result: Any?): Any?

    fun shouldRetry(method: String, argument: Any?, e: Exception): Boolean

    fun readAll(listener: OnFailureListener, retry: Boolean)
}
