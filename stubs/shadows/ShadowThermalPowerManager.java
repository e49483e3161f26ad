// Robolectric shadow standing in for the device's thermal service behind PowerManager: the executor form of addThermalStatusListener.
package shadows;

import android.os.PowerManager;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Robolectric shadows only the one-argument form; the device's thermal service also answers a new
 * listener at once with the current status, on the listener's executor.
 */
@Implements(value = PowerManager.class, minSdk = 29)
public class ShadowThermalPowerManager extends ShadowPowerManager {
    @Implementation
    protected void addThermalStatusListener(Executor executor, PowerManager.OnThermalStatusChangedListener listener) {
        addThermalStatusListener(listener);
        int status = getCurrentThermalStatus();
        executor.execute(() -> listener.onThermalStatusChanged(status));
    }
}
