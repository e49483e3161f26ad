/*
 * Decides at boot or after this app's package is replaced whether to bring the VPN back, and
 * starts it or records why not. The decision reads "vpn_wanted" and "auto_reconnect" from a
 * PrefStore kept under the app's "shared" directory; only when both allow it is TaskRunner asked
 * for a StartDecision. A START result sends a CONNECT intent to BobVpnService that carries the
 * origin. Any other result is reported with its reason and may clear or set stored flags. The
 * quick-settings tile and all widgets are then refreshed as disconnected.
 */
package app.beldazo.android.tunnel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import unnamed.NotBroughtBackReporter;
import unnamed.PrefStore;
import unnamed.StartDecision;
import unnamed.TaskRunner;
import unnamed.TileRefresher;
import unnamed.TunnelStatus;
import unnamed.VpnNotifications;
import unnamed.WidgetUpdater;

/**
 * Brings the VPN back on boot and after a package update, and records why
 * when it does not.
 */
public final class TunnelStartReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String origin;
        // A null action is mapped to the empty string, so it falls to default and the receiver
        // ignores that broadcast.
        switch (intent.getAction() != null ? intent.getAction() : "") {
            case "android.intent.action.BOOT_COMPLETED":
                origin = "boot";
                break;
            case "android.intent.action.MY_PACKAGE_REPLACED":
                origin = "update";
                break;
            default:
                return;
        }

        File filesDir = context.getFilesDir();
        new File(filesDir, "vpn/config.json");
        new File(filesDir, "tunnel");
        File shared = new File(filesDir, "shared");
        new File(filesDir, "networks/memory.json");
        PrefStore prefs = new PrefStore(shared);
        boolean wanted = prefs.get("vpn_wanted").equals("1");
        boolean reconnectOff = prefs.get("auto_reconnect").equals("0");
        TaskRunner decision = new TaskRunner(3, context, prefs);
        StartDecision state;
        // Checks run in order, so a cleared "vpn_wanted" reports OFF even when auto-reconnect is
        // also off, and TaskRunner is only consulted when both flags permit a start.
        if (!wanted) {
            state = StartDecision.OFF;
        } else if (reconnectOff) {
            state = StartDecision.AUTO_OFF;
        } else {
            state = (StartDecision) decision.get();
        }
        // Every non-START path ends in the return below, so the service is never started here.
        if (state != StartDecision.START) {
            // We're not bringing the tunnel back; record why.
            NotBroughtBackReporter.reportNotBroughtBack(prefs, origin, state.reason == null ? "" : state.reason);
            // Decisions not listed here leave the stored preferences as they are.
            switch (state) {
                case STOPPED_BY_PERSON:
                    // Clearing the wish means the next boot or update takes the OFF branch.
                    prefs.put("vpn_wanted", "");
                    break;

                case OTHER_VPN:
                    prefs.put("vpn_wanted", "");
                    // This flag is read back just below when building the widget status.
                    prefs.put("other_vpn", "1");
                    break;

                case NOT_OURS:
                    // The stopped notification is shown unless notifications were muted with "1".
                    if (!prefs.get("notifications_muted").equals("1")) {
                        VpnNotifications.showStoppedNotification(new VpnNotifications(context, 1), false, 1);
                    }
                    break;
            }

            // No tunnel comes back, so the tile and the status show it
            // disconnected.
            TileRefresher.requestUpdate(context);
            // 14: since, error and reason take their defaults; otherVpn is what the store says.
            WidgetUpdater.updateAllWidgets(context, new TunnelStatus("disconnected", null, null, null,
                    prefs.get("other_vpn").equals("1"), 14), false, false);

            return;
        }

        // The origin extra tells the service whether the start came from "boot" or "update".
        Intent vpn = new Intent(context, BobVpnService.class)
                .setAction("app.beldazo.android.tunnel.CONNECT")
                .putExtra("origin", origin);
        try {
            // The platform can refuse a foreground-service start with a runtime exception; it is
            // only logged, so the broadcast still completes.
            context.startForegroundService(vpn);
        } catch (RuntimeException exception) {
            Log.w("BobTunnel", "not brought back (" + origin + ')', exception);
        }
    }
}
