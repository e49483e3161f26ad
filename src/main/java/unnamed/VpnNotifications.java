/*
 * Builds and posts the VPN notifications: an ongoing state notification and a stopped notification
 * that offers to reconnect. The state notification's text, colour, timer and stop button follow
 * the tunnel state. Buttons go either through an activity via createActivityIntent or straight to
 * the VPN service class. Distinct request codes keep the PendingIntents apart. createChannel only
 * returns a channel; it does not register it here.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.beldazo.android.R;
import app.beldazo.android.tunnel.BobVpnService;
import app.beldazo.android.tunnel.VpnActionActivity;

import kotlin.jvm.internal.Intrinsics;

public final class VpnNotifications {

    public final Context context;
    public final NotificationManager notificationManager;

    public VpnNotifications(Context context, int variant) {
        if (variant == 1) {
            this.context = context;
            this.notificationManager = context.getSystemService(NotificationManager.class);
            return;
        }
        this.context = context;
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }

    /**
     * The channel id comes from spec.id and the visible name from the string resource nameRes.
     */
    public static final NotificationChannel createChannel(VpnNotifications notifications, PushChannel spec, int nameRes, int importance) {
        return new NotificationChannel(spec.id, notifications.context.getString(nameRes), importance);
    }

    // bits of defaultsMask mark the arguments left at their default values
    public static void showStoppedNotification(VpnNotifications notifications, boolean blocked, int defaultsMask) {
        PendingIntent foregroundService;
        // Each set bit replaces the caller's value with the default: mask 1 makes blocked false,
        // mask 2 makes viaActivity false, and mask 3 does both. With mask 0 the tap opens the
        // action activity with request code 21.
        if ((defaultsMask & 1) != 0) {
            blocked = false;
        }
        boolean viaActivity = true;
        if ((defaultsMask & 2) != 0) {
            viaActivity = false;
        }
        Context context = notifications.context;
        if (viaActivity) {
            foregroundService = notifications.createActivityIntent("app.beldazo.android.action.CONNECT", 21);
        } else {
            // With mask 2 the tap starts the VPN service in the foreground with a CONNECT action
            // and an app origin extra, using request code 2.
            Intent putExtra = new Intent(context, BobVpnService.class).setAction("app.beldazo.android.tunnel.CONNECT").putExtra("origin", "app");
            foregroundService = PendingIntent.getForegroundService(context, 2, putExtra, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The same PendingIntent serves as both the tap target and the connect button, and the
        // notification dismisses itself when tapped.
        Notification build = new Notification.Builder(context, "vpn_stops").setSmallIcon(R.drawable.ic_stat_vpn).setContentTitle(context.getString(R.string.vpn_stopped_title)).setContentText(context.getString(blocked ? R.string.vpn_stopped_blocked_text : R.string.vpn_stopped_text)).setContentIntent(foregroundService).addAction(new Notification.Action.Builder((Icon) null, context.getString(R.string.vpn_connect), foregroundService).build()).setAutoCancel(true).setCategory("status").build();
        // Posted under id 2, so a later call replaces the earlier stopped notification. Any error
        // from posting is swallowed, and nothing is shown.
        try {
            notifications.notificationManager.notify(2, build);
        } catch (Throwable unused) {
        }
    }

    public final Notification buildStateNotification(TunnelStatus activeNetwork, boolean unresponsive, boolean whiteLists) {
        String state = activeNetwork.state;
        boolean connected = Intrinsics.areEqual(state, "connected");
        boolean connecting = Intrinsics.areEqual(state, "connecting");
        Context context = this.context;
        // When connected, the text is white lists if unresponsive and whiteLists, no answer if
        // only unresponsive, and protected otherwise. When not connected, it is connecting,
        // reconnecting for reasserting, and disconnecting for every other state, including null.
        CharSequence text = connected ? (unresponsive && whiteLists) ? context.getString(R.string.vpn_white_lists) : unresponsive ? context.getString(R.string.vpn_no_answer) : context.getString(R.string.vpn_protected) : connecting ? context.getString(R.string.vpn_connecting) : Intrinsics.areEqual(state, "reasserting") ? context.getString(R.string.vpn_reconnecting) : context.getString(R.string.vpn_disconnecting);
        if (connected && unresponsive) {
            // Colours the whole text with the trouble colour so that an unresponsive connection
            // stands out.
            SpannableString spannableString = new SpannableString(text);
            int color = context.getColor(R.color.vpn_trouble);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = spannableString;
        }
        Notification.Builder stateBuilder = new Notification.Builder(context, "vpn_state").setSmallIcon(R.drawable.ic_stat_vpn).setContentTitle(context.getString(R.string.app_name)).setContentText(text);
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Tapping opens the app's launcher activity, or does nothing when the package has no
        // launch intent.
        PendingIntent activity = launchIntentForPackage == null ? null : PendingIntent.getActivity(context, 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder ongoing = stateBuilder.setContentIntent(activity).setOngoing(true);
        Notification.Builder onlyAlertOnce = ongoing.setOnlyAlertOnce(true);
        Notification.Builder category = onlyAlertOnce.setCategory("service");
        Notification.Builder visibility = category.setVisibility(Notification.VISIBILITY_PUBLIC);
        if (Build.VERSION.SDK_INT >= 31) {
            // On Android 12 and later, the foreground service shows this notification immediately
            // instead of after the system's deferral.
            visibility.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        Long startedAt = activeNetwork.since;
        // The timer counts up from since only while connected with a known start time; otherwise
        // no time is shown.
        if (!connected || startedAt == null) {
            visibility.setShowWhen(false);
        } else {
            visibility.setWhen(startedAt).setShowWhen(true).setUsesChronometer(true);
        }
        if (!Intrinsics.areEqual(state, "disconnecting")) {
            // Before Android 12, stopping goes through the action activity with request code 22.
            // From Android 12 on, it sends a STOP intent straight to the service with request code
            // 1.
            PendingIntent stopIntent = Build.VERSION.SDK_INT < 31 ? createActivityIntent("app.beldazo.android.action.DISCONNECT", 22) : PendingIntent.getService(context, 1, new Intent(context, BobVpnService.class).setAction("app.beldazo.android.tunnel.STOP").putExtra("reason", "app").putExtra("detail", "the notification's button"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String string = context.getString(connecting ? R.string.vpn_cancel : R.string.vpn_disconnect);
            Notification.Action.Builder builder = new Notification.Action.Builder((Icon) null, string, stopIntent);
            if (Build.VERSION.SDK_INT >= 31) {
                // Requires the device to be unlocked before the button's intent is sent.
                builder.setAuthenticationRequired(true);
            }
            visibility.addAction(builder.build());
        }
        Notification build = visibility.build();
        return build;
    }

    public final PendingIntent createActivityIntent(String action, int requestCode) {
        Context context = this.context;
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // existing task.
        Intent addFlags = new Intent(context, VpnActionActivity.class).setAction(action).putExtra("from", "the notification's button").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntent.getActivity(context, requestCode, addFlags, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return activity;
    }
}
