// flutter_secure_storage's storage: its values in shared preferences, encrypted with the current storage cipher.
package unnamed

import android.content.Context
import android.content.SharedPreferences

interface SecureStorage {
    val context: Context
    val cipherFactory: CipherFactory
    var storageCipher: Any?

    /** Writes every value of data, encrypted with cipher, into preferences. */
    fun encryptAll(data: HashMap<*, *>, preferences: SharedPreferences, cipher: Any)
}
