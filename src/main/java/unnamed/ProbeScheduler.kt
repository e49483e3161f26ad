// Offers the Quick Settings tile (Android 13+) once, when the tunnel is connected and the window has focus.
package unnamed

import android.app.StatusBarManager
import android.content.ComponentName
import android.graphics.drawable.Icon
import app.beldazo.android.MainActivity
import app.beldazo.android.R
import app.beldazo.android.tunnel.BobTileService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
class ProbeScheduler(
    @JvmField val activity: MainActivity,
    /** Holds "tile_offered", which TileOfferCoroutine reads and sets. */
    @JvmField val store: PrefStore,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) {
    /** An offer is being made. */
    @JvmField var offering = false

    /** The tile was offered already; it is not offered again. */
    @JvmField var offered = false

    /** An offer waits for the window focus; MainActivity calls start when it comes. */
    @JvmField var pending = false

    fun start() = offer()

    fun offer() {
        pending = false
        offering = true
        scope.launch {
            val alreadyOffered = withContext(dispatcher, TileOfferCoroutine(this@ProbeScheduler, null, 0) as suspend CoroutineScope.() -> Boolean)
            offered = true
            offering = false
            if (alreadyOffered) return@launch
            activity.getSystemService(StatusBarManager::class.java)!!.requestAddTileService(
                ComponentName(activity, BobTileService::class.java),
                activity.getString(R.string.app_name),
                Icon.createWithResource(activity, R.drawable.ic_stat_vpn),
                activity.mainExecutor,
            ) {
                // Once answered, the offer is recorded whatever the answer was.
                scope.launch { withContext(dispatcher, TileOfferCoroutine(this@ProbeScheduler, null, 1) as suspend CoroutineScope.() -> Any?) }
            }
        }
    }
}
