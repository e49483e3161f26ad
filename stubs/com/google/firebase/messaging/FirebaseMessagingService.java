// Stand-in for Firebase Messaging's FirebaseMessagingService: receives a push as Play services delivers it, an intent with the message's extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.PushMessage;

/**
 * A message intent (Play services' c2dm RECEIVE, or the manifest's MESSAGING_EVENT) of type "gcm"
 * (the default) becomes a PushMessage of its extras and goes to c, which the app overrides
 * (Firebase's onMessageReceived). Other message types (deleted_messages, send_event, send_error)
 * go to callbacks the app does not override. The library handles the intent on a worker thread;
 * here it is handled in onStartCommand, after which the service stops itself.
 */
public abstract class FirebaseMessagingService extends Service {
    public abstract void c(PushMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getStringExtra("message_type");
        if (("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.firebase.MESSAGING_EVENT".equals(action))
                && (type == null || "gcm".equals(type))) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            extras.remove("androidx.content.wakelockid");
            c(new PushMessage(extras));
        }
    }

    // Play services starts the service with intents; it offers nothing to bind to.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
