// The secure storage's options its key cipher and preferences read: the keystore alias suffix and the preferences file.
package unnamed

interface CipherOptions {
    fun aliasSuffix(): String

    /** The shared preferences file of the storage's namespace. */
    fun preferencesName(): String
}
