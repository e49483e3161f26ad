/*
 * Forwards every thermal status change to its owner's notifyStateChanged, ignoring the status
 * value. This listener interface exists from API 29.
 */
package unnamed;

import android.os.PowerManager;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    public final DeviceStateMonitor owner;

    public ThermalStatusListener(DeviceStateMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onThermalStatusChanged(int thermalStatus) {
        this.owner.notifyStateChanged();
    }
}
