// The two-method host API (Pigeon) ScopedHandler serves: one call without arguments, one with a name and a number; its Dart names are not in this tree.
package unnamed

interface HostApi {
    suspend fun call(): Any?

    suspend fun call(name: String, value: Long): Any?
}
