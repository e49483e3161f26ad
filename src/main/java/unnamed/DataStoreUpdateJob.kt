/*
 * Reads and transforms data held by a DataStoreHandle, writing back only when the transform yields
 * a different value.
 */
package unnamed

import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class DataStoreUpdateJob(val store: DataStoreHandle) {

    /**
     * Reads the data and its version; if the data is corrupted, the value
     * already held is written back and the version comes from that write.
     */
    suspend fun readWithVersion(data: SystemWrapper, version: IntHolder) {
        try {
            data.value = store.read()
            version.value = store.getSharedWriter().flush()
        } catch (e: DataCorruptedException) {
            version.value = store.write(data.value, true)
        }
    }

    suspend fun update(context: CoroutineContext, transform: suspend (Any?) -> Any?): Any? {
        val current = store.snapshot(true)

        // Only transform runs on the given context, while the snapshot and the write run on the
        // caller's.
        val result = withContext(context) {
            transform(current.value)
        }

        // The snapshot's recorded hash is compared with the value's current hashCode, and a
        // mismatch means the value was mutated in place after the snapshot, which is rejected.
        if (current.value.hashCode() == current.hash) {
            if (current.value != result) {
                store.write(result, true)
            }
        } else {
            error("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
        }
        return result
    }

}
