// flutter_secure_storage's move of a storage from one cipher algorithm to another.
package unnamed

interface StorageMigration {
    val storage: SecureStorage
}
