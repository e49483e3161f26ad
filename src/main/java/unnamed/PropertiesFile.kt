// A KeyValueStore in a .properties file, replaced whole on each change so a crash never leaves half a file.
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties

class PropertiesFile(private val file: File) : KeyValueStore {

    @Synchronized
    override fun readAll(): Map<String, String> {
        // A missing file reads as an empty map, not an error.
        if (!file.exists()) return emptyMap()
        val properties = Properties()
        FileInputStream(file).use { properties.load(it) }
        return properties.stringPropertyNames().associateWith { properties.getProperty(it) }
    }

    @Synchronized
    override fun replaceAll(map: Map<String, String>) {
        val properties = Properties()
        properties.putAll(map)
        file.parentFile?.mkdirs()
        val temp = File(file.path + ".tmp")
        FileOutputStream(temp).use {
            properties.store(it, null)
            // Syncing the temp file before the rename puts its bytes on disk first.
            it.fd.sync()
        }
        // A failed rename leaves the old file in place and throws.
        if (!temp.renameTo(file)) throw IOException("could not replace $file")
    }

    override fun read(key: String): String? = readAll()[key]

    /**
     * Read, merge and replace happen under one lock. The lock is re-entrant, so the inner
     * synchronized calls go through, and {a=1} plus b=2 stores {a=1, b=2}.
     */
    @Synchronized
    override fun write(key: String, value: String) = replaceAll(readAll() + (key to value))

    @Synchronized
    override fun remove(key: String) {
        val map = readAll()
        // Removing an absent key writes nothing.
        if (key in map) replaceAll(map - key)
    }
}
