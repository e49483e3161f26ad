/*
 * Handles the status broadcast from a PackageInstaller session for an app update. When the user
 * must confirm, it stores the system's confirmation intent in UpdateState and emits CONFIRMING, so
 * other code can show that window later. Success is only logged. Every other status, and a
 * confirmation with no intent, goes through reportFailure, which logs and emits FAILED.
 */
package app.beldazo.android.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import unnamed.AndroidApiCompat;
import unnamed.UpdateEvent;
import unnamed.UpdateState;
import unnamed.UpdateStatus;

/**
 * Receives the result of a package install session.
 */
public final class UpdateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing status extra counts as STATUS_FAILURE, so it takes the default failure branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                // Keep the confirmation intent instead of starting it here.
                Intent confirmIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? (Intent) AndroidApiCompat.getParcelableIntentExtra(intent)
                        : intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirmIntent == null) {
                    reportFailure("no window", status);
                    return;
                }
                // The intent is stored rather than started here; emitting CONFIRMING lets
                // listeners know it is waiting.
                UpdateState.pendingConfirmation = confirmIntent;
                UpdateState.events.tryEmit(new UpdateEvent(UpdateStatus.CONFIRMING, 0, 0));
                break;
            }

            case PackageInstaller.STATUS_SUCCESS:
                Log.i("BobUpdate", "update installed");
                break;

            default: {
                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                // A null status message becomes the empty string in the log line.
                reportFailure(message != null ? message : "", status);
            }
        }
    }

    /**
     * This method is static and public, so failures found elsewhere share the same log text and
     * FAILED event; the zeros in the event are the same as in CONFIRMING.
     */
    public static void reportFailure(String message, int status) {
        Log.w("BobUpdate", "update not installed: " + status + ' ' + message);
        UpdateState.events.tryEmit(new UpdateEvent(UpdateStatus.FAILED, 0, 0));
    }
}
