/*
 * Gives each write a new version number taken from the coordinator's shared counter, then writes
 * the key and, if asked, pushes the versioned key into the cache.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

class CounterIncrementCoroutine(
    val counterHolder: IntBox,
    val owner: CachedStore,
    val key: Any?,
    val notify: Boolean
) {
    suspend fun invoke(scope: StoreWriter) {
        val coordinator = owner.coordinator()
        // Each call gets a unique, rising number: if the counter is 4, this call gets 5.
        val incrementAndGet = (coordinator.versionBox.value as AtomicInteger).incrementAndGet()
        counterHolder.value = incrementAndGet
        scope.write(key)
        if (notify) {
            // A null key is given hash 0.
            owner.cache.tryUpdate(VersionedValue(key, key?.hashCode() ?: 0, counterHolder.value))
        }
    }
}
