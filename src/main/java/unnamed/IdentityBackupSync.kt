package unnamed

import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class IdentityBackupSync(
    private val localStore: KeyValueStore,
    private val flagStore: KeyValueStore,
    private val remoteStore: PluginBridge,
    private val logger: Logger,
) {

    private val mutex = Mutex()
    private var started = false
    private var behindPending = false

    suspend fun getLocal(key: String): Any? {
        ensureStarted()
        return localStore[key]
    }

    suspend fun mergeLocal(merge: (Map<String, Any?>) -> Map<String, Any?>) {
        // ensureStarted takes the mutex itself, and Kotlin's Mutex is not reentrant, so it must
        // run before withLock here.
        ensureStarted()
        mutex.withLock {
            val current = localStore.readAll()
            val merged = merge(current)
            if (merged == current) return@withLock // no change; nothing to publish
            // Mark the copy as behind before writing, so a failed push is retried on the next run.
            if (behindPending) flagStore["behind"] = "1"
            localStore.writeAll(merged)
            if (behindPending) pushBehind()
        }
    }

    @Throws(IOException::class, PluginBridgeException::class)
    private suspend fun readRemote(): Serializable? {
        try {
            return remoteStore._getIdentityData()
        } catch (e: Exception) {
            // With local data present the read error stands; otherwise the read is tried once more.
            if (localStore.readAll().isNotEmpty()) throw e
            logger.error("the identity's copy could not be read: asking once more", e)
            // Waits for retryDelay; the second read's error reaches the caller.
            suspendCancellableCoroutine<Unit> { cont -> retryDelay(cont.context).resumeAfterDelay(cont) }
        }
        return remoteStore._getIdentityData()
    }

    private suspend fun ensureStarted() = mutex.withLock {
        if (started) return@withLock

        // Set before the remote read, so a failed read is not tried again until the next run.
        started = true

        // The remote copy is adopted only once across runs; "taken" records that.
        if (flagStore["taken"] == null) {
            val remote = try {
                readRemote() as Map<String, Any?>?
            } catch (e: Exception) {
                logger.error("the identity's copy could not be read: left as it is until the next run", e)
                return@withLock
            }
            // An empty remote map counts as no remote copy.
            if (remote != null && remote.isNotEmpty()) {
                localStore.writeAll(remote)
            } else if (localStore.readAll().isNotEmpty()) {
                // Local data without a remote copy: the remote copy has to be rebuilt.
                flagStore["behind"] = "1"
            }
            flagStore["taken"] = "1"
        }

        // Reached only after the first take succeeded; until then mergeLocal neither marks nor
        // pushes.
        behindPending = true
        if (flagStore["behind"] != null) pushBehind()
    }

    private suspend fun pushBehind() {
        val local = localStore.readAll()
        // The pending flag is cleared only once the push went through.
        try {
            // An empty local copy initializes the remote service instead of saving an empty map.
            if (local.isEmpty()) remoteStore._initializeService()
            else remoteStore._saveIdentity(local)
            flagStore.remove("behind")
        } catch (e: Exception) {
            logger.error(
                "the identity's copy was not updated: the next run brings it over",
                e,
            )
        }
    }
}
