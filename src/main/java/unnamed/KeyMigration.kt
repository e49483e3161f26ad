// The change StoreCommandJob hands to IdentityMigrator.migrate to remove one key from the identity data.
package unnamed

class KeyMigration(private val key: String) : (Map<String, String>) -> Map<String, String> {
    override fun invoke(map: Map<String, String>): Map<String, String> = map - key
}
