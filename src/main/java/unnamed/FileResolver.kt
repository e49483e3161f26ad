// Copies picked content into the app's cache (the FileProvider's root) and finds those copies again for viewing.
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class FileResolver(context: Context) {

    @JvmField
    val contentResolver: ContentResolver = context.contentResolver

    /** Copies of picked files; only the latest pick's copies are kept. */
    private val directory = File(context.cacheDir, "picked")

    /** Imports [uri] into the cache within [maxBytes]: FileFetchCoroutine case 0 is its body. */
    @Suppress("UNCHECKED_CAST")
    suspend fun openFile(kind: PickKind, uri: Uri, maxBytes: Long): ImportedFile =
        coroutineScope(FileFetchCoroutine(kind, this, uri, maxBytes, null, 0) as suspend CoroutineScope.() -> ImportedFile)

    fun cleanUp() {
        directory.listFiles()?.forEach { it.delete() }
    }

    /** One column of the provider's row for [uri], or null when the provider has no such value. */
    fun queryColumn(uri: Uri, column: String, reader: ColumnReader): Any? =
        contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            if (index < 0 || !cursor.moveToFirst() || cursor.isNull(index)) null else reader.read(cursor, index)
        }

    fun openInputStream(uri: Uri): InputStream =
        contentResolver.openInputStream(uri) ?: throw FileNotFoundException("Nothing to read at $uri")

    fun createCacheFile(extension: String): File {
        directory.mkdirs()
        return File.createTempFile("pick", ".$extension", directory)
    }

    /** Copies [uri] into [file], stopping with TOO_LARGE (and no file left) once more than [limit] bytes came. */
    fun copyToFile(uri: Uri, file: File, limit: Long) {
        try {
            openInputStream(uri).use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        total += count
                        if (total > limit) throw tooLarge(total, limit)
                        output.write(buffer, 0, count)
                    }
                }
            }
        } catch (e: Throwable) {
            file.delete()
            throw e
        }
    }

    /** Decodes the image scaled to at most 2560 px a side (TargetSizeListener) and re-encodes it as PNG or JPEG. */
    fun importImage(uri: Uri, baseName: String, limit: Long, keepPng: Boolean): ImportedFile {
        val bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri), TargetSizeListener())
        val extension = if (keepPng) "png" else "jpg"
        val file = createCacheFile(extension)
        FileOutputStream(file).use {
            bitmap.compress(if (keepPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
        }
        bitmap.recycle()
        val size = file.length()
        if (size > limit) {
            file.delete()
            throw tooLarge(size, limit)
        }
        return ImportedFile(file, "$baseName.$extension", MediaFileUtils.extensionToMimeType[extension] as String)
    }

    /** The cached file at [path] to show as [name], typed by the name's extension. */
    fun resolveFile(path: String, name: String): ImportedFile {
        val file = File(path)
        if (!file.isFile) throw FileNotFoundException("No file at $path")
        val mimeType = MediaFileUtils.extensionToMimeType[MediaFileUtils.getExtension(name)] as String?
        return ImportedFile(file, name, mimeType ?: "application/octet-stream")
    }

    companion object {
        @JvmStatic
        fun tooLarge(size: Long, limit: Long): Throwable =
            ApiException("TOO_LARGE", "The file has $size bytes, more than the $limit allowed")
    }
}
