// Stand-in for Firebase Messaging's WithinAppServiceConnection: delivers a message intent to the app's own messaging service.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The library binds to the service and hands the intent over the binder; here the service is started with it. */
public final class WithinAppServiceConnection {
    private final Context context;

    public WithinAppServiceConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> sendIntent(Intent intent) {
        int started = ServiceStarter.getInstance().startMessagingService(context, intent);
        return started == -1 ? Tasks.forResult(null) : Tasks.forException(new IllegalStateException("messaging service not started: " + started));
    }
}
