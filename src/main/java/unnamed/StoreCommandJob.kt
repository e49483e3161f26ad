/*
 * Runs one keyed command on the store its target names: the migrator on REMOVE and the plain store
 * on GET.
 */
package unnamed

/* kind 0 removes the key; any other value reads it. */
class StoreCommandJob(
    val target: IdentityTarget,
    val stores: PluginBridge,
    val key: String,
    val kind: Int
) {
    suspend fun run(): Any? {
        return if (kind == 0) {
            when (target) {
                IdentityTarget.REMOVE -> (stores.primary as IdentityMigrator).migrate(KeyMigration(key))
                IdentityTarget.GET -> (stores.secondary as KeyValueStore).remove(key)
            }
            // The kind-0 branch always returns Unit, whatever the call returned.
            Unit
        } else {
            when (target) {
                IdentityTarget.REMOVE -> (stores.primary as IdentityMigrator).readValue(key)
                IdentityTarget.GET -> (stores.secondary as KeyValueStore).read(key)
            }
        }
    }
}
