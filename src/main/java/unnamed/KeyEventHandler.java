/*
 * Serves two uses. The MainActivity constructor wires the updater API to the engine messenger and
 * reads the app's requested permissions. The PendingKeyEvent constructor makes a one-shot
 * callback: each responder's answer lowers the shared pending count and ORs its result in. Once
 * every responder has answered and none handled the event, the event is queued again through the
 * stored callback.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import app.beldazo.android.MainActivity;
import kotlin.collections.ArraysKt;

public final class KeyEventHandler implements KeyHandledCallback {
    public final Object delegate;
    public boolean handled;

    /**
     * The app plugin holder: registers the updater (DependencyContainer kind 8) on the engine's
     * messenger, and handled tells whether the app can install its own updates.
     */
    public KeyEventHandler(MainActivity mainActivity, Messenger binaryMessenger) {
        // getClass calls serve as null checks, throwing before any channel is set up.
        mainActivity.getClass();
        binaryMessenger.getClass();
        DependencyContainer platformHandler = new DependencyContainer(mainActivity, binaryMessenger);
        UpdateApiSetup.setUp(UpdateApiSetup.INSTANCE, binaryMessenger, platformHandler);
        this.delegate = platformHandler;
        PackageInfo packageInfo = PackageLookup.getPackageInfo(mainActivity, PackageManager.GET_PERMISSIONS);
        String[] strArr;
        // true when the app requests REQUEST_INSTALL_PACKAGES and an installer is known
        this.handled = (packageInfo == null || (strArr = packageInfo.requestedPermissions) == null) ? false : ArraysKt.contains(strArr, "android.permission.REQUEST_INSTALL_PACKAGES") && PackageLookup.getInstaller(mainActivity) != null;
    }

    @Override
    public void onHandled(boolean z) {
        // Each instance accepts one answer; a second call throws an IllegalStateException instead
        // of counting twice.
        if (this.handled) {
            ThrowUtils.throwIllegalState("The onKeyEventHandledCallback should be called exactly once.");
            return;
        }
        this.handled = true;
        PendingKeyEvent pendingEvent = (PendingKeyEvent) this.delegate;
        int i = pendingEvent.pending - 1;
        pendingEvent.pending = i;
        // Example: pending 2 with answers false then true gives 1/false, then 0/true, so nothing
        // is re-queued; two false answers reach 0/false and QueueKeyPress runs.
        boolean z2 = z | pendingEvent.result;
        pendingEvent.result = z2;
        if (i == 0 && !z2) {
            ((KeyCallback) pendingEvent.callback).QueueKeyPress((KeyEvent) pendingEvent.event);
        }
    }

    /**
     * Starts unanswered; the PendingKeyEvent is shared with the other responders' callbacks.
     */
    public KeyEventHandler(PendingKeyEvent pendingEvent) {
        this.handled = false;
        this.delegate = pendingEvent;
    }
}
