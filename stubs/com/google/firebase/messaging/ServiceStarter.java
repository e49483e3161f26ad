// Stand-in for Firebase Messaging's ServiceStarter: starts the app's messaging service with a message intent.
package com.google.firebase.messaging;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class ServiceStarter {
    private static final ServiceStarter INSTANCE = new ServiceStarter();

    public static ServiceStarter getInstance() {
        return INSTANCE;
    }

    public boolean hasWakeLockPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
    }

    /** -1 when started, 404 without a messaging service, 402 when a background start is refused, 401 when not allowed. */
    public int startMessagingService(Context context, Intent intent) {
        Intent service = new Intent(intent).setAction("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        try {
            return context.startService(service) != null ? -1 : 404;
        } catch (IllegalStateException e) {
            return 402;
        } catch (SecurityException e) {
            return 401;
        }
    }
}
