package app.beldazo.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import io.flutter.embedding.engine.FlutterEngine;

import unnamed.AppApiSetup;
import unnamed.CloseWaiter;
import unnamed.DeviceStateMonitor;
import unnamed.FilePicker;
import unnamed.FilesApiSetup;
import unnamed.HostActivity;
import unnamed.IdentityApiSetup;
import unnamed.IntentHandler;
import unnamed.KeyEventHandler;
import unnamed.Messenger;
import unnamed.PlatformHandler;
import unnamed.PluginBridge;
import unnamed.ScreenOutcome;
import unnamed.ServiceException;
import unnamed.SettingsHelper;
import unnamed.TunnelBackendSetup;
import unnamed.VpnManager;

/**
 * The app's Activity.
 *
 * It pins the orientation per form factor and forwards activity results, permission results,
 * new intents and focus changes to the helpers that wait on them.
 */
public final class MainActivity extends HostActivity {

    // Helpers that wait on this Activity's callbacks.
    public SettingsHelper settingsHelper;
    public VpnManager vpnPermission;
    public FilePicker filePicker;
    public DeviceStateMonitor deviceStateMonitor;
    public IntentHandler intentHandler;
    public CloseWaiter closeWaiter;

    /**
     * The start: the host calls this with the engine once the Activity exists. It creates the
     * helpers that wait on this Activity's callbacks and registers each API on the engine's
     * messenger (the updater through KeyEventHandler, which holds it).
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Messenger messenger = flutterEngine.dartExecutor;
        closeWaiter = new CloseWaiter(this);
        settingsHelper = new SettingsHelper(this, closeWaiter);
        intentHandler = new IntentHandler(this);
        filePicker = new FilePicker(this);
        vpnPermission = new VpnManager(this);
        deviceStateMonitor = new DeviceStateMonitor(this, messenger);
        AppApiSetup.setUp(AppApiSetup.INSTANCE, messenger, new PlatformHandler(this));
        new KeyEventHandler(this, messenger);
        FilesApiSetup.setUp(FilesApiSetup.INSTANCE, messenger, filePicker);
        TunnelBackendSetup.setUp(TunnelBackendSetup.INSTANCE, messenger, vpnPermission);
        IdentityApiSetup.setUp(IdentityApiSetup.INSTANCE, messenger, new PluginBridge(this, 17));
    }

    /**
     * Pin orientation per form factor: phones lock to portrait; tablets, TVs and devices
     * without a touchscreen are left unspecified.
     *
     * [configuration] is the current [Configuration] from `onCreate` or
     *   `onConfigurationChanged`.
     */
    public final void lockOrientation(Configuration configuration) {
        boolean phoneLike = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        // Reads the Activity's resource configuration rather than the argument. Either a
        // television UI mode or the leanback feature marks a TV, and a TV never gets portrait even
        // with a touchscreen.
        boolean isTvUimode = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
            || getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        // smallestScreenWidthDp is the same in both orientations, so rotating never flips the
        // result. For example, 411 gives portrait on a touchscreen non-TV device, and 800 gives
        // unspecified.
        int widthDp = configuration.smallestScreenWidthDp;
        int target = phoneLike && !isTvUimode && widthDp < 600
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // Requests only when the value differs, so repeated configuration changes don't re-request
        // the same orientation.
        if (getRequestedOrientation() != target) setRequestedOrientation(target);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        var closer = closeWaiter;
        // A close result always resumes with CLOSED, whatever the result code, and the slot is
        // cleared even when nothing was waiting.
        if (closer != null && requestCode == 2827) { // close request
            Continuation pending = (Continuation) closer.pending;
            if (pending != null) {
                pending.resumeWith(ScreenOutcome.CLOSED);
            }
            closer.pending = null;
            return;
        }
        var picker = filePicker;
        if (picker != null && requestCode == 2830) { // file pick
            var pending = picker.pendingResult;
            if (pending != null) {
                // Cleared before resuming, so a new pick started by the resumed code keeps its
                // slot.
                picker.pendingResult = null;
                // A cancelled pick, or one without data, resumes with null.
                pending.resumeWith(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            }
        } else {
            var vpnPlugin = vpnPermission;
            // A code not listed here, or one whose helper isn't set, goes to the base class.
            if (vpnPlugin == null || requestCode != VpnManager.VPN_PERMISSION_REQUEST_CODE) { // VPN consent dialog
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            var pending = vpnPlugin.pendingPermission;
            if (pending != null) {
                // Cleared before resuming, for the same reason as the file pick.
                vpnPlugin.pendingPermission = null;
                if (resultCode == Activity.RESULT_OK) {
                    pending.resumeWith(Unit.INSTANCE);
                } else {
                    // kotlin.Result's failure form, the only one a continuation takes as an error.
                    pending.resumeWith(ResultKt.createFailure(
                        new ServiceException("PERMISSION_DENIED", "The VPN was not allowed", null)));
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lockOrientation(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the orientation is already requested when the base
        // class's onCreate runs.
        lockOrientation(getResources().getConfiguration());
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this intent rather than the one that launched the Activity.
        setIntent(intent);
        var router = intentHandler;
        if (router != null) router.handle(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        var router = intentHandler;
        // The intent handler resumes with Unit whether or not anything was granted. The same grant
        // results also go to the VPN plugin.
        if (router != null && requestCode == 2831) { // the intent handler's permission request
            Continuation pending = (Continuation) router.pendingPermission;
            if (pending != null) {
                pending.resumeWith(Unit.INSTANCE);
            }
            router.pendingPermission = null;
            var vpnPlugin = vpnPermission;
            if (vpnPlugin != null) vpnPlugin.onPermissionResult(grantResults);
            return;
        } else {
            var vpnPlugin = vpnPermission;
            if (vpnPlugin != null && requestCode == VpnManager.NOTIFICATION_PERMISSION_REQUEST_CODE) { // the VPN plugin's permission request
                vpnPlugin.onPermissionResult(grantResults);
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts the VPN plugin's status probe when the Activity regains focus and a probe is
     * pending.
     *
     * [hasFocus] whether the Activity has window focus.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        var vpnPlugin = vpnPermission;
        if (vpnPlugin != null) {
            var probeScheduler = vpnPlugin.probeScheduler;
            if (hasFocus) {
                // Restarts only on gaining focus, and only when a probe is pending.
                if (probeScheduler.pending) probeScheduler.start();
            }
        }
    }
}
