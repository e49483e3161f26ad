// flutter_secure_storage's answer to a storage operation that waited for a biometric prompt.
package unnamed

interface MigrationResult {
    fun success(value: Any?)

    fun error(e: Exception)
}
