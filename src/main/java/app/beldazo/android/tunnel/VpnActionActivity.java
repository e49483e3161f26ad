/*
 * Runs one connect or disconnect request from an intent action and then closes itself without
 * showing anything. CONNECT starts BobVpnService in the foreground when VPN consent is already
 * held. Otherwise, or if the start throws, it opens the app's launcher activity instead.
 * DISCONNECT asks the service to stop with reason "app" and the caller's "from" label as detail.
 * Unknown or missing actions do nothing.
 */
package app.beldazo.android.tunnel;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;

/**
 * An invisible activity that carries out connect and disconnect actions and
 * then finishes.
 */
public final class VpnActionActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated, and skipping dispatch then
        // keeps one request from running twice.
        if (savedInstanceState == null) {
            dispatch();
        }

        // The activity finishes on every path, including recreation and unknown actions.
        finish();
    }

    private void dispatch() {
        // A null intent or action is ignored.
        String action = getIntent() != null ? getIntent().getAction() : null;
        if (action == null) {
            return;
        }

        switch (action) {
            case "app.beldazo.android.action.CONNECT": {
                // "from" only labels log lines, and it falls back to "a shortcut" when the extra
                // is absent.
                String from = getIntent() != null ? getIntent().getStringExtra("from") : null;
                if (from == null) {
                    from = "a shortcut";
                }

                // Without VPN consent, or when the start is refused, open the
                // app instead.
                if (VpnService.prepare(this) == null) {
                    Intent vpn = new Intent(this, BobVpnService.class)
                            .setAction("app.beldazo.android.tunnel.CONNECT")
                            .putExtra("origin", "app");
                    try {
                        startForegroundService(vpn);
                        // A successful start returns early, so the app is opened only on the
                        // fallback paths.
                        return;
                    } catch (RuntimeException exception) {
                        Log.w("BobTunnel", from + ": no start", exception);
                    }
                }

                // There may be no launch intent, in which case nothing is opened.
                Intent app = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (app != null) {
                    // NEW_TASK is added so the app opens in its own task rather than inside this
                    // finishing activity.
                    startActivity(app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            }

            case "app.beldazo.android.action.DISCONNECT": {
                String from = getIntent() != null ? getIntent().getStringExtra("from") : null;
                if (from == null) {
                    from = "a shortcut";
                }

                // The stop request carries reason "app" and the caller's label, so the service can
                // tell who stopped it.
                Intent vpn = new Intent(this, BobVpnService.class)
                        .setAction("app.beldazo.android.tunnel.STOP")
                        .putExtra("reason", "app")
                        .putExtra("detail", from);
                try {
                    startService(vpn);
                } catch (RuntimeException exception) {
                    Log.w("BobTunnel", from + ": no stop", exception);
                }
                break;
            }

            default:
                break;
        }
    }
}
