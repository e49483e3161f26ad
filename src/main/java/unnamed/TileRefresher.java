// Brings the Quick Settings tile up to date after a status change.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.TileService;

import app.beldazo.android.tunnel.BobTileService;

public final class TileRefresher {
    /** A listening tile redraws at once (main thread); otherwise the system is asked to let it listen. */
    public static void requestUpdate(Context context) {
        try {
            TileService.requestListeningState(context, new ComponentName(context, BobTileService.class));
        } catch (RuntimeException ignored) {
            // No tile was added, or the system refuses; the tile draws itself when it listens.
        }
        Runnable draw = BobTileService.drawCallback;
        if (draw != null) {
            new Handler(Looper.getMainLooper()).post(draw);
        }
    }

    private TileRefresher() {
    }
}
