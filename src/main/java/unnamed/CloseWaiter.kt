// Opens a screen for result (request 2827) and waits until the person comes back; MainActivity resumes it.
package unnamed

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.suspendCancellableCoroutine

class CloseWaiter(private val activity: Activity) {
    /** The waiting continuation; MainActivity.onActivityResult resumes it with ScreenOutcome.CLOSED and clears it. */
    @JvmField
    var pending: Any? = null

    /** Throws ActivityNotFoundException when no app shows the screen. */
    suspend fun open(intent: Intent): ScreenOutcome = suspendCancellableCoroutine { cont ->
        pending = cont
        cont.invokeOnCancellation { if (pending === cont) pending = null }
        try {
            activity.startActivityForResult(intent, 2827)
        } catch (e: RuntimeException) {
            pending = null
            throw e
        }
    }
}
