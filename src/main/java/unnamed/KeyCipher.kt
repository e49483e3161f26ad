// flutter_secure_storage's key cipher: wraps the storage's AES key with a key held in the Android keystore.
package unnamed

import android.content.Context
import java.security.Key
import javax.crypto.Cipher

interface KeyCipher {
    fun wrap(key: Key): ByteArray

    fun unwrap(bytes: ByteArray): Key

    fun deleteKey()

    /** The cipher a biometric prompt must unlock, or null when the key needs none. */
    fun getCipher(context: Context): Cipher?
}
