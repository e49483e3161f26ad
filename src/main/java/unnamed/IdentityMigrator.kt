/*
 * Keeps a string map in primaryStore, mirrors it to copyStore, and records sync progress as
 * markers in markerStore. The first syncCopies call of a run pulls the copy in if "taken" is
 * absent, then turns on behindPending and pushes pending data out. migrate and readValue run
 * syncCopies first and then work under the same Mutex. flushToCopy takes no lock and relies on its
 * callers holding it.
 */
package unnamed

import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/* Keeps the identity data in primaryStore and its copy in copyStore.
   In markerStore, "taken" says the copy was already brought in and
   "behind" that the copy lags behind the data. */
class IdentityMigrator(
    val primaryStore: KeyValueStore,
    val markerStore: KeyValueStore,
    val copyStore: PluginBridge,
    val logger: StoreCallback
) {

    /* syncStarted: the first sync already ran in this process.
     * behindPending: from here on each migration writes through to the copy. */
    var syncStarted: Boolean = false
    var behindPending: Boolean = false
    val mutex = Mutex()

    suspend fun migrate(migration: (Map<String, String>) -> Map<String, String>) {
        // Kotlin's Mutex is not reentrant, so this call must stay outside the withLock block
        // below.
        syncCopies()
        mutex.withLock { // i.e. synchronized
            val current = primaryStore.readAll()
            val updated = migration(current)
            // An unchanged map writes nothing, so neither the marker nor the copy is touched.
            if (updated == current) return@withLock
            // The copy is marked as behind before the data is replaced.
            if (behindPending) markerStore.write("behind", "1")
            primaryStore.replaceAll(updated)
            // If flushToCopy fails, the "behind" marker written above remains, so the next run's
            // syncCopies retries the push.
            if (behindPending) flushToCopy()
        }
    }

    @Throws(IOException::class, com.google.android.gms.common.api.ApiException::class)
    suspend fun readCopy(): Serializable? {
        try {
            return copyStore.loadIdentityMap()
        } catch (e: Exception) {
            // A read failure propagates to the caller whenever primaryStore already holds entries.
            if (primaryStore.readAll().isNotEmpty()) throw e
            logger.error(
                "the identity's copy could not be read: " +
                        "asking once more",
                e
            )
        }
        // With no data yet, the read is tried once more, after a wait.
        delay(1000)
        return copyStore.loadIdentityMap()
    }

    suspend fun readValue(key: String): String? {
        syncCopies()
        return primaryStore.read(key)
    }

    suspend fun syncCopies() {
        mutex.withLock {
            if (syncStarted) return@withLock
            syncStarted = true
            // La copia solo se trae mientras no exista la marca "taken".
            if (markerStore.read("taken") == null) {
                val fromCopy = try {
                    readCopy() as Map<String, String>?
                } catch (e: Exception) {
                    logger.error(
                        "the identity's copy could not be read: " +
                                "left as it is until the next run",
                        e
                    )
                    // Returning here leaves "taken" unset and behindPending false, so later
                    // migrations in this run skip the copy. syncStarted stays true, so there is no
                    // retry until the next run.
                    return@withLock
                }
                if (!fromCopy.isNullOrEmpty()) {
                    primaryStore.replaceAll(fromCopy)
                } else if (primaryStore.readAll().isNotEmpty()) {
                    markerStore.write("behind", "1")
                }
                markerStore.write("taken", "1")
            }
            behindPending = true
            if (markerStore.read("behind") != null) flushToCopy()
        }
    }

    suspend fun flushToCopy() {
        val entries = primaryStore.readAll()
        try {
            if (entries.isEmpty()) {
                copyStore.clearIdentity()
            } else {
                copyStore.saveIdentity(entries)
            }
            // The marker is cleared only after a successful write or clear, and a failure keeps it
            // for the next syncCopies.
            markerStore.remove("behind")
        } catch (e: Exception) {
            logger.error(
                "the identity's copy was not updated: " +
                        "the next run brings it over",
                e
            )
        }
    }
}
