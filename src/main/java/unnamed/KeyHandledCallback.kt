// The answer to a key event handed to a KeyResponder: true when the framework handled it.
package unnamed

fun interface KeyHandledCallback {
    fun onHandled(handled: Boolean)
}
