// The FilesApi host API (Pigeon) that FilePicker serves: pick a file or photo into the cache, open one in another app.
package unnamed

interface FilePickerApi {
    suspend fun pickFile(kind: PickKind, maxBytes: Long): PickedFile?

    suspend fun viewFile(path: String, name: String): Boolean
}
