// Receives POWER_SAVE_MODE_CHANGED for DeviceStateMonitor, which then re-reads the device state.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PowerSaveReceiver extends BroadcastReceiver {
    public final StateCallback callback;

    public PowerSaveReceiver(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is ignored; every broadcast only prompts the callback, which re-reads the
        // whole state itself.
        this.callback.notifyStateChanged();
    }
}
