// flutter_secure_storage's cipher factory: the storage cipher for a (biometrically unlocked) Cipher.
package unnamed

import android.content.Context
import javax.crypto.Cipher

interface CipherFactory {
    fun create(context: Context, cipher: Cipher): Any
}
