/*
 * Reads a whole file into FileBytes while the scope is open. After close(), any read fails the
 * state check.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileSource(private val file: File) : ReadScope {

    private val closed = AtomicBoolean(false)

    override fun close() {
        closed.set(true)
    }

    open suspend fun readBytes(): FileBytes {
        check(!closed.get()) { "This scope has already been closed." }
        try {
            return FileInputStream(file).use { readAll(it) }
        } catch (e: FileNotFoundException) {
            // Fall back to the existence check below.
        }
        // A file that does not exist yields FileBytes(true) rather than throwing; an existing file
        // is opened once more.
        return if (file.exists()) FileInputStream(file).use { readAll(it) } else FileBytes(true)
    }
}
