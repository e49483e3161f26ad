// A string map kept on disk: the identity data, its markers and the device-only values.
package unnamed

interface KeyValueStore {
    fun readAll(): Map<String, String>

    fun replaceAll(map: Map<String, String>)

    fun read(key: String): String?

    fun write(key: String, value: String)

    fun remove(key: String)
}
