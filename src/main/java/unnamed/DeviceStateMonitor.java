/*
 * Gathers fixed device facts once at construction: Vulkan support, total RAM in whole MiB and the
 * low-RAM flag. It then registers a power-save broadcast receiver and, from API 29, a thermal
 * status listener, both built around this monitor as their StateCallback. readState joins those
 * fixed facts with the live power-save and thermal readings into a Snapshot. notifyStateChanged
 * sends a snapshot only when it differs from the last one sent, launching the send on a coroutine
 * scope bound to the main dispatcher.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import app.beldazo.android.MainActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public final class DeviceStateMonitor implements StateCallback {
    public final Context context;
    public Snapshot lastState;
    public final boolean isLowRam;
    public final StateMessenger messenger;
    public final PowerManager powerManager;
    public final PowerSaveReceiver powerSaveReceiver;
    public final CoroutineScope scope;
    public final boolean supportsVulkan;
    public final ThermalStatusListener thermalListener;
    public final long totalRamMb;

    public DeviceStateMonitor(MainActivity activity, Messenger binaryMessenger) {
        this.context = activity.getApplicationContext();
        this.messenger = new StateMessenger(binaryMessenger);
        Object systemService = this.context.getSystemService(PowerManager.class);
        this.powerManager = (PowerManager) systemService;
        CompletableJob job = JobKt.Job(null);
        // Launched sends therefore run on the main thread, all as children of this one Job.
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()));
        // Below API 29 Vulkan is reported as unsupported without asking the package manager;
        // otherwise the feature must be present at no less than the given version number.
        this.supportsVulkan = Build.VERSION.SDK_INT >= 29 && this.context.getPackageManager().hasSystemFeature("android.hardware.vulkan.version", 4198400);
        this.powerSaveReceiver = new PowerSaveReceiver(this);
        // Stays null below API 29, where the thermal callbacks cannot be registered.
        this.thermalListener = Build.VERSION.SDK_INT >= 29 ? new ThermalStatusListener(this) : null;
        Object systemService2 = this.context.getSystemService(ActivityManager.class);
        ActivityManager activityManager = (ActivityManager) systemService2;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fails fast with a NullPointerException if the service lookup returned null.
        activityManager.getClass();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes; dividing by 1024 × 1024 truncates to whole MiB, e.g. 3,900,000,000
        // bytes gives 3719.
        this.totalRamMb = memoryInfo.totalMem / 1048576;
        this.isLowRam = activityManager.isLowRamDevice();
        IntentFilter intentFilter = new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED");
        // From API 33 a dynamically registered receiver needs an export flag, so it is marked not
        // exported; older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this.powerSaveReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.powerSaveReceiver, intentFilter);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            ThermalStatusListener thermalStatusListener = this.thermalListener;
            if (thermalStatusListener != null) {
                // Thermal callbacks are delivered on the main executor, the same thread the
                // coroutine scope uses.
                this.powerManager.addThermalStatusListener(this.context.getMainExecutor(), thermalStatusListener);
            }
        }
    }

    public final Snapshot readState() {
        // Only SEVERE or a higher status counts; below Android Q this is always false because the
        // thermal status API is absent.
        boolean thermalSevere = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && this.powerManager.getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_SEVERE;
        boolean powerSave = this.powerManager.isPowerSaveMode();
        return new Snapshot(this.supportsVulkan, this.totalRamMb, this.isLowRam, powerSave, thermalSevere);
    }

    public final void notifyStateChanged() {
        Snapshot state = readState();
        // Repeated identical snapshots are dropped here, so receivers see only changes.
        if (state.equals(this.lastState)) {
            return;
        }
        // Stored before the launch, so a second call arriving before the coroutine runs compares
        // against the new state and is skipped.
        this.lastState = state;
        SnapshotSendBlock updateTask = new SnapshotSendBlock(this, state);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, updateTask);
    }
}
