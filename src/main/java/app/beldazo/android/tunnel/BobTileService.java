package app.beldazo.android.tunnel;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import app.beldazo.android.R;

import kotlin.jvm.internal.Intrinsics;

import unnamed.Features;
import unnamed.NetworkChangeRef;
import unnamed.StatusDisplay;
import unnamed.StatusText;
import unnamed.TileRunnable;

/**
 * Quick Settings tile — connect / disconnect the tunnel from the shade, no app open. The tile
 * mirrors the tunnel state ([BobVpnService.lastStatus]); a tap toggles the tunnel, and
 * disconnecting from a locked secure device asks to unlock first.
 */
public final class BobTileService extends TileService {

    /** Redraws the tile while it is listening; null otherwise. */
    public static NetworkChangeRef drawCallback;

    /** Sets the tile to match the current tunnel state ([BobVpnService.lastStatus]). */
    public final void draw() {
        Tile tile = getQsTile();
        if (tile == null) return;

        String state = BobVpnService.lastStatus.state;
        // Only these three states show as active; every other state shows inactive.
        boolean active = state.equals("connecting") || state.equals("connected") || state.equals("reasserting");
        tile.setState(active ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(R.string.app_name));
        // Subtitles exist from API 29. Earlier versions show only the label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(getString(StatusText.labelRes(
                StatusDisplay.describe(BobVpnService.lastStatus, BobVpnService.linkDown, BobVpnService.whiteLists).kind)));
        }
        tile.updateTile();
    }

    /** Asks the [BobVpnService] to close the tunnel. */
    public final void stopVpn() {
        Intent stop = new Intent(this, BobVpnService.class)
            .setAction("app.beldazo.android.tunnel.STOP")
            .putExtra("reason", "app")
            .putExtra("detail", "the tile");
        try {
            startService(stop);
        } catch (RuntimeException e) {
            Log.w("BobTunnel", "the tile".concat(": no stop"), e);
        }
    }

    // ---- [TileService] ----

    @Override
    public final void onClick() {
        String status = BobVpnService.lastStatus.state;
        // Disconnecting counts as off, so a tap during a disconnect starts a new connection.
        if (Intrinsics.areEqual(status, "disconnected") || Intrinsics.areEqual(status, "disconnecting")) {
            // Without the VPN permission, or if the service can't be started, open the app instead.
            if (VpnService.prepare(this) == null) {
                Intent connect = new Intent(this, BobVpnService.class)
                    .setAction("app.beldazo.android.tunnel.CONNECT")
                    .putExtra("origin", "app");
                try {
                    startForegroundService(connect);
                    return;
                } catch (RuntimeException e) {
                    // A failed start falls through to opening the app.
                    Log.w("BobTunnel", "tile".concat(": no start"), e);
                }
            }
            var launchIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
            Intent launcher = launchIntent != null
                ? launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : null;
            // Without a launch intent the tap does nothing.
            if (launcher != null) {
                // From API 34 startActivityAndCollapse takes a PendingIntent; the Intent form is
                // used below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startActivityAndCollapse(PendingIntent.getActivity(
                        this, 0, launcher,
                        PendingIntent.FLAG_IMMUTABLE));
                } else {
                    //noinspection deprecation
                    startActivityAndCollapse(launcher);
                }
            }
        } else if (isLocked() && isSecure()) {
            // On a locked secure device, disconnecting waits for the unlock.
            unlockAndRun(new TileRunnable(0, this));
        } else {
            stopVpn();
        }
    }

    @Override
    public final void onDestroy() {
        drawCallback = null;
        super.onDestroy();
    }

    @Override
    public final void onStartListening() {
        // Set while listening so tunnel state changes can redraw the tile.
        drawCallback = new NetworkChangeRef(0, this, BobTileService.class,
            "draw", "draw()V", 0, 0, 0);
        draw();
    }

    @Override
    public final void onStopListening() {
        // Cleared so nothing redraws a tile that is no longer listening.
        drawCallback = null;
    }

    @Override
    public final void onTileAdded() {
        Features.onTileAdded(this);
    }
}
