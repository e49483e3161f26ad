package app.beldazo.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.beldazo.android.R;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import unnamed.NotificationParams;
import unnamed.PushChannel;
import unnamed.PushMessage;
import unnamed.PushNotification;
import unnamed.StateHolder;
import unnamed.Transformer;
import unnamed.VpnNotifications;

/**
 * Receives push messages. Support messages and reminders are handed to the registered
 * listener; any other message that carries a notification is shown in the system tray.
 */
public final class BobMessagingService extends FirebaseMessagingService {

    /** Called for each received push message. */
    @Override
    public final void c(PushMessage msg) {
        Bundle data = msg.bundle;
        // A message with no notification that NotificationParams recognises gets one built from its
        // data bundle.
        if (msg.notification == null && NotificationParams.isNotification(data)) {
            msg.notification = new PushNotification(new NotificationParams(data));
        }
        PushNotification notice = msg.notification;
        // A message still without a notification is dropped, so it is neither shown nor handed on.
        if (notice == null) return;

        Map<String, String> raw = msg.getData();

        // Support messages and reminders go to the registered listener, if there is one.
        if ("support_message".equals(raw.get("type")) || "true".equals(raw.get("reminder"))) {
            String kind = (String) msg.getData().get("type");
            if (kind != null) {
                Transformer consumer = (Transformer) StateHolder.pushListener.get();
                if (consumer != null) consumer.apply(kind);
            }
            // Returns even without a type or a listener, so these messages never reach the tray.
            return;
        }

        // Anything else is shown, keyed by its tag, message id or sent time.
        String messageId = (String) notice.tag;
        // Fallback order is tag, then google.message_id, then message_id, then the sent time.
        if (messageId == null) {
            messageId = data.getString("google.message_id");
            if (messageId == null) messageId = data.getString("message_id");
            if (messageId == null) {
                Object sent = data.get("google.sent_time");
                long sentMs = 0L;
                if (sent instanceof Long) sentMs = (Long) sent;
                else if (sent instanceof String) try { sentMs = Long.parseLong((String) sent); }
                    catch (NumberFormatException ignored) { Log.w("FirebaseMessaging", "Invalid sent time: " + sent); }
                // The sent time becomes the id as a decimal string, e.g. 12345 gives "12345". A
                // missing or unparsable sent time gives "0", so such messages share one id.
                messageId = String.valueOf(sentMs);
            }
        }
        postNotification(messageId, (String) notice.title, (String) notice.body, (String) notice.channelId,
            msg.getData());
    }

    /** Posts a system-tray notification on the launch intent with the supplied title/body/data. */
    private void postNotification(String messageId, String title, String body, String channelId, Map<String, String> data) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent nothing is posted.
        if (launch == null) return;
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) launch.putExtra(entry.getKey(), entry.getValue());
        launch.putExtra("app.beldazo.android.push", "1");

        // The request code comes from the id, so different ids get separate PendingIntents.
        // Without it, FLAG_UPDATE_CURRENT would overwrite one message's extras with another's. Ids
        // with equal hashes still share one.
        PendingIntent pending = PendingIntent.getActivity(
            this, messageId.hashCode(), launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Use the channel the message names, or the general one if none matches.
        PushChannel ch = PushChannel.GENERAL;
        if (channelId != null) {
            for (PushChannel c : PushChannel.values()) {
                // Matched by channel id; an unknown id keeps GENERAL.
                if (c.id.equals(channelId)) { ch = c; break; }
            }
        }

        // The channels are otherwise made only when the UI's language changes, so a first message
        // would go to a channel that does not exist.
        if (nm.getNotificationChannel(ch.id) == null) {
            nm.createNotificationChannel(VpnNotifications.createChannel(new VpnNotifications(this, 1), ch, ch.nameRes, ch.importance));
        }
        Notification notification = new Notification.Builder(this, ch.id)
            .setSmallIcon(R.drawable.ic_stat_vpn)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(new Notification.BigTextStyle().bigText(body))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build();

        // Tag plus the fixed id 3 means a later message with the same id replaces the shown
        // notification.
        try { nm.notify(messageId, 3, notification); }
        catch (Throwable ignored) { /* swallow */ }
    }
}
