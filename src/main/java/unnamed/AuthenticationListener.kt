// flutter_secure_storage's biometric prompt outcome: the authenticated result, or why it failed.
package unnamed

interface AuthenticationListener {
    fun onSuccess(result: Any?)

    fun onError(e: Exception)
}
