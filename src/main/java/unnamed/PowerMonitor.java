// Watches the device's doze (idle) mode while the tunnel runs and reports each change to its SleepCallback.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

/** register and unregister run on the watch thread (NotificationTask 6, 4 and 10), as do the reports. */
public final class PowerMonitor extends BroadcastReceiver {
    public final Context context;
    public final Handler handler;
    public final SleepCallback callback;
    public boolean registered;
    public boolean asleep;

    public PowerMonitor(Context context, Handler handler, SleepCallback callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
    }

    public void register() {
        if (registered) {
            return;
        }
        registered = true;
        context.registerReceiver(this, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED), null, handler);
        onReceive(context, null);
    }

    /** A sleeping tunnel is woken when the monitoring ends. */
    public void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        if (asleep) {
            asleep = false;
            callback.onSleepChanged(false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean idle = context.getSystemService(PowerManager.class).isDeviceIdleMode();
        if (registered && idle != asleep) {
            asleep = idle;
            callback.onSleepChanged(idle);
        }
    }
}
