/*
 * Lets the user pick an image or any file through a system picker, then turns the chosen URI into
 * a local file and reports its path, name, MIME type and size. pickFile suspends in pickMedia
 * until pendingResult is resumed with a URI, then hands that URI to FileResolver on the IO
 * dispatcher. The pickerOpen flag allows only one pick at a time. viewFile takes a stored path and
 * name back through the resolver and opens the file in an external viewer.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.core.content.FileProvider
import app.beldazo.android.MainActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException

class FilePicker(activity: MainActivity) : FilePickerApi {

    private val activity: Activity = activity

    /** Whether a picker is currently open. */
    private var pickerOpen = false

    private val resolver = FileResolver(activity.applicationContext)

    /** Continuation waiting for the picked file's URI. */
    @JvmField
    var pendingResult: CancellableContinuation<Uri?>? = null

    override suspend fun pickFile(kind: PickKind, maxBytes: Long): PickedFile? {
        // A second concurrent call fails with BUSY rather than replacing the pendingResult of the
        // pick already waiting.
        if (pickerOpen) {
            throw ServiceException("BUSY", "A picker is already open", null)
        }
        pickerOpen = true
        try {
            withContext(Dispatchers.IO) { resolver.cleanUp() }
            // A null URI returns null without reading any file.
            val uri = pickMedia(kind) ?: return null
            return readFileInfo(kind, uri, maxBytes)
        } finally {
            // Runs on success, exception or cancellation, so a failed pick never blocks later
            // ones.
            pickerOpen = false
        }
    }

    private suspend fun pickMedia(kind: PickKind): Uri? = suspendCancellableCoroutine { cont ->
        val intents = when (kind) {
            PickKind.IMAGE -> buildList {
                val sdk = Build.VERSION.SDK_INT
                // The photo picker action is added on API 33 and later, or on API 30–32 when the R
                // extension version is at least 2. For example, SDK 31 with extension 1 gets only
                // the document intents.
                if (sdk >= 33 || sdk >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                    add(Intent("android.provider.action.PICK_IMAGES").setType("image/*"))
                }
                addAll(createPickerIntents("image/*", null))
            }
            // Accepts any type but passes the MediaFileUtils list as the allowed MIME types.
            PickKind.FILE -> createPickerIntents("*/*", MediaFileUtils.mimeTypes)
        }
        // Use the first intent that some app can handle.
        for (intent in intents) {
            try {
                activity.startActivityForResult(intent, 2830)
            } catch (e: ActivityNotFoundException) {
                // Intents are tried in order: photo picker, then OPEN_DOCUMENT, then GET_CONTENT.
                continue
            }
            // The continuation is stored only after a launch succeeds.
            pendingResult = cont
            cont.invokeOnCancellation {
                // The identity check keeps a cancelled pick from clearing the continuation of a
                // newer one.
                if (pendingResult === cont) {
                    pendingResult = null
                }
            }
            return@suspendCancellableCoroutine
        }
        // Reached only when every intent threw ActivityNotFoundException, so pickFile throws
        // NO_PICKER.
        cont.resumeWith(Result.failure(ServiceException("NO_PICKER", "No app on this phone picks files", null)))
    }

    private fun createPickerIntents(type: String, mimeTypes: Array<String>?): List<Intent> =
        listOf("android.intent.action.OPEN_DOCUMENT", "android.intent.action.GET_CONTENT").map { action ->
            val intent = Intent(action).addCategory("android.intent.category.OPENABLE").setType(type)
            if (mimeTypes != null) {
                intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes)
            }
            intent
        }

    private suspend fun readFileInfo(kind: PickKind, uri: Uri, maxBytes: Long): PickedFile {
        val fileInfo = try {
            withContext(Dispatchers.IO) { resolver.openFile(kind, uri, maxBytes) }
        } catch (e: ApiException) {
            // ApiException keeps its own code, IOException becomes FILE_ERROR and
            // SecurityException becomes UNREADABLE.
            throw ServiceException(e.code, e.message, null)
        } catch (e: IOException) {
            throw ServiceException("FILE_ERROR", e.message ?: e.javaClass.simpleName, null)
        } catch (e: SecurityException) {
            throw ServiceException("UNREADABLE", e.message ?: "The file could not be read", null)
        }
        val path = fileInfo.file.path
        val name = fileInfo.name
        val mimeType = fileInfo.mimeType
        // The size is read from the resolved local file, not from the content URI.
        val length = fileInfo.file.length()
        return PickedFile(length, path, name, mimeType)
    }

    override suspend fun viewFile(path: String, name: String): Boolean {
        val fileInfo = try {
            withContext(Dispatchers.IO) { resolver.resolveFile(path, name) }
        } catch (e: ApiException) {
            throw ServiceException(e.code, e.message, null)
        } catch (e: IOException) {
            throw ServiceException("FILE_ERROR", e.message ?: e.javaClass.simpleName, null)
        }
        // FileProvider needs the package name plus ".files" to match a declared provider
        // authority, or it throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", fileInfo.file)
        // The viewer gets read permission on the content URI.
        val intent = Intent("android.intent.action.VIEW").setDataAndType(uri, fileInfo.mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // Returns false when no app can view the file; resolve errors throw instead.
            false
        }
    }
}
