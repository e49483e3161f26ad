package app.beldazo.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.PayloadCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's orientation rule and the results it routes to the helpers waiting on them. */
@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
    private Dart dart;

    @Before
    public void launch() {
        dart = new Dart();
    }

    /** Sends like Dart.call without waiting: [0] gets the reply once [1] is set. */
    private Object[] post(String channel, Object... args) {
        PayloadCodec codec = Dart.codecOf(channel);
        Object[] reply = new Object[2];
        dart.activity.flutterEngine.dart.send(channel, codec.encode(Arrays.asList(args)), bytes -> {
            reply[0] = bytes == null ? null : codec.decode(bytes);
            reply[1] = true;
        });
        return reply;
    }

    private static Object replyOf(Object[] pending) {
        assertTrue("no reply", Dart.waitFor(() -> pending[1] != null, 10_000));
        return pending[0];
    }

    /** Waits for the screen the activity starts for a result, then answers it as that screen would. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(dart.activity);
        assertTrue(Dart.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 10_000));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, resultCode, data);
        return started;
    }

    /** Orientation rule: a phone is portrait; a tablet (sw >= 600), a TV (leanback) and a device without touchscreen are unspecified. */
    @Test
    public void orientationRule() {
        MainActivity activity = dart.activity;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.smallestScreenWidthDp = 800;
        activity.onConfigurationChanged(config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        config.smallestScreenWidthDp = 411;
        activity.onConfigurationChanged(config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ShadowPackageManager features = shadowOf(activity.getPackageManager());
        features.setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        activity.onConfigurationChanged(config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        features.setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        features.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        activity.onConfigurationChanged(config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    /** openSettings waits for the close result (2827), whatever its code, and answers true; false when no app shows the screen. */
    @Test
    public void openSettingsWaitsForClose() {
        String channel = "dev.flutter.pigeon.vpn_app.AppApi.openSettings";
        Object[] vpn = post(channel, "vpn");
        ShadowActivity.IntentForResult screen = answer(Activity.RESULT_CANCELED, null);
        assertEquals(2827, screen.requestCode);
        assertEquals(Settings.ACTION_VPN_SETTINGS, screen.intent.getAction());
        assertEquals(List.of(true), replyOf(vpn));

        Object[] details = post(channel, (Object) null);
        screen = answer(Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, screen.intent.getAction());
        assertEquals("package:app.beldazo.android", screen.intent.getDataString());
        assertEquals(List.of(true), replyOf(details));

        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertEquals(List.of(false), dart.call(channel, "notifications"));
    }

    /** The VPN consent result (2828): a refusal is the error reply and starts nothing; an approval starts the service and asks for notifications (2829). */
    @Test
    public void vpnConsentResult() {
        String channel = "dev.flutter.pigeon.bobvpn.TunnelBackend.connectTunnel";
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Object[] refused = post(channel, "{\"server\":1}");
        assertEquals(2828, answer(Activity.RESULT_CANCELED, null).requestCode);
        assertEquals(Arrays.asList("PERMISSION_DENIED", "The VPN was not allowed", null), replyOf(refused));
        assertFalse(connectStarted());

        Object[] allowed = post(channel, "{\"server\":1}");
        answer(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList((Object) null), replyOf(allowed));
        assertTrue(connectStarted());
        assertEquals(2829, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
    }

    private boolean connectStarted() {
        return shadowOf(dart.activity.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> "app.beldazo.android.tunnel.CONNECT".equals(i.getAction()));
    }

    /** A new intent (a tapped push) goes to the intent handler once; an intent without the push mark leaves its data. */
    @Test
    public void newIntentReachesIntentHandler() {
        Intent tap = new Intent(dart.activity, MainActivity.class)
                .putExtra("app.beldazo.android.push", "1").putExtra("type", "support").putExtra("id", "7");
        dart.activity.onNewIntent(tap);
        assertSame(tap, dart.activity.getIntent());
        assertEquals(Map.of("type", "support", "id", "7"), dart.activity.intentHandler.pushData);
        assertFalse(tap.hasExtra("app.beldazo.android.push"));
        dart.activity.onNewIntent(new Intent().putExtra("type", "news"));
        assertEquals(Map.of("type", "support", "id", "7"), dart.activity.intentHandler.pushData);
    }
}
