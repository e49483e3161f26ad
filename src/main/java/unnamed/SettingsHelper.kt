// Opens a system settings screen for this app (an android.settings.* action) and waits until the person is back.
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class SettingsHelper(private val activity: Activity, private val closeWaiter: CloseWaiter) {
    suspend fun open(action: String): ScreenOutcome {
        val intent = Intent(action).putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        // The app's details screen takes the package as its data.
        if (action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS) {
            intent.data = Uri.fromParts("package", activity.packageName, null)
        }
        return closeWaiter.open(intent)
    }
}
