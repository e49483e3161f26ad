/*
 * Checks how BobMessagingService turns incoming push messages into tray notifications or listener
 * calls. Each test feeds messages through deliver, which builds the messaging-event intent,
 * confirms the manifest routes it to the service and runs one start command. Results are then read
 * from the shadow notification manager or from MainActivity's IntentHandler.
 */
package app.beldazo.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.beldazo.android.Dart;
import app.beldazo.android.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public final class PushTest {
    /**
     * Robolectric's application context, used both for sending messages and for reading the
     * notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, which keeps every posted notification by tag and id.
     */
    private final ShadowNotificationManager tray = shadowOf(app.getSystemService(NotificationManager.class));

    /** A message with a notification is shown on its channel; tapping it opens the app with its data. */
    @Test
    public void notificationShownAndOpensAppWithData() {
        // "gcm.n.e" set to "1" marks a message that carries a notification; keys without the
        // gcm/google prefixes, such as "offer", are data.
        deliver("gcm.n.e", "1", "gcm.n.title", "Hello", "gcm.n.body", "Your ticket", "gcm.n.android_channel_id", "support",
                "google.message_id", "m-1", "offer", "spring");
        // Notifications are posted with the message id as tag and id 3.
        Notification shown = tray.getNotification("m-1", 3);
        assertEquals("support", shown.getChannelId());
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your ticket", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one the tap would fire; launching MainActivity with it must hand
        // the data keys to IntentHandler.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Map<String, String> data = opened.intentHandler.pushData;
        assertEquals("spring", data.get("offer"));
    }

    /** Support messages and reminders go to the registered listener (MainActivity's IntentHandler), not the tray. */
    @Test
    public void supportMessagesAndRemindersGoToListener() {
        // Launching the activity registers its IntentHandler as the listener that takes these
        // messages.
        Dart dart = new Dart();
        deliver("gcm.n.e", "1", "gcm.n.title", "Support", "google.message_id", "s-1", "type", "support_message");
        assertEquals("support_message", dart.activity.intentHandler.pushData.get("type"));
        deliver("gcm.n.e", "1", "gcm.n.title", "Renew", "google.message_id", "r-1", "type", "renewal", "reminder", "true");
        assertEquals("renewal", dart.activity.intentHandler.pushData.get("type"));
        // Neither the support message nor the reminder reaches the tray, though both carry a
        // notification.
        assertEquals(0, tray.size());
    }

    /** Rules: the id falls back tag, google.message_id, message_id, sent time; an unknown channel is GENERAL; no notification, nothing shown. */
    @Test
    public void idFallbackAndChannelChoice() {
        // The tag beats google.message_id as the notification tag.
        deliver("gcm.n.e", "1", "gcm.n.tag", "t-1", "google.message_id", "g-1", "gcm.n.android_channel_id", "news");
        assertEquals("news", tray.getNotification("t-1", 3).getChannelId());
        // An unknown channel id such as "nope" falls back to the "general" channel.
        deliver("gcm.n.e", "1", "google.message_id", "g-2", "message_id", "m-2", "gcm.n.android_channel_id", "nope");
        assertEquals("general", tray.getNotification("g-2", 3).getChannelId());
        deliver("gcm.n.e", "1", "message_id", "m-3");
        assertEquals("general", tray.getNotification("m-3", 3).getChannelId());
        deliver("gcm.n.e", "1", "google.sent_time", "12345", "gcm.n.android_channel_id", "account");
        assertEquals("account", tray.getNotification("12345", 3).getChannelId());
        // These two deliveries without a usable id add only one entry between them, so the four
        // distinct earlier tags plus one give five.
        deliver("gcm.n.e", "1", "google.sent_time", "soon");
        deliver("gcm.n.e", "1");
        assertEquals(5, tray.size());
        // Without "gcm.n.e" nothing is shown and the tray count stays at five.
        deliver("google.message_id", "data-only", "offer", "x");
        assertNull(tray.getNotification("data-only", 3));
        assertEquals(5, tray.size());
    }

    /** Delivers a push as Play services does: the manifest's MESSAGING_EVENT intent with the message in its extras. */
    private void deliver(String... extras) {
        Bundle bundle = new Bundle();
        // Extras are read as key, value pairs, all stored as strings.
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(bundle);
        // Resolving through the package manager proves the manifest routes the messaging event to
        // BobMessagingService.
        assertEquals(BobMessagingService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // A new service instance gets each message as one start command.
        Robolectric.buildService(BobMessagingService.class, intent).create().startCommand(0, 1);
    }
}
