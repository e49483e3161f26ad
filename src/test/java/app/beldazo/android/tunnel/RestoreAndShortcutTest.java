/*
 * Robolectric tests of how the VPN is brought back or refused after boot and after an app update,
 * and of the home-screen shortcut activity. Each test seeds the shared PrefStore and VPN consent
 * through the Vpn helper. It then fires a broadcast or builds VpnActionActivity and reads the next
 * started service or activity off the application's shadow to check the action and extras.
 * Broadcast receivers run on the main looper, so the looper is idled before any result is read.
 */
package app.beldazo.android.tunnel;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Intent;
import android.os.Looper;

import app.beldazo.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class RestoreAndShortcutTest {

    /**
     * Sends the broadcast and drains the main looper so the receiver runs. It returns the first
     * service start queued since the last read, or null when the receiver started none.
     */
    private static Intent broadcast(String action) {
        Vpn.ctx().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Vpn.ctx()).getNextStartedService();
    }

    /** BOOT_COMPLETED with vpn_wanted and consent brings the VPN back: CONNECT with origin "boot". */
    @Test
    public void bootStartsTheVpn() {
        Vpn.store().put("vpn_wanted", "1");
        Vpn.consent(true);
        Intent start = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(BobVpnService.class.getName(), start.getComponent().getClassName());
        assertEquals(Vpn.CONNECT, start.getAction());
        assertEquals("boot", start.getStringExtra("origin"));
    }

    /** MY_PACKAGE_REPLACED that may not start records why: not wanted; consent not ours (stopped notice); another VPN (vpn_wanted cleared, other_vpn set); stopped by the person (vpn_wanted cleared). */
    @Test
    public void updateRecordsWhyNot() {
        PrefStore store = Vpn.store();
        String replaced = Intent.ACTION_MY_PACKAGE_REPLACED;
        // With vpn_wanted unset, nothing is started. Each later step adds one condition and
        // expects a new recorded reason, still with no service start.
        assertNull(broadcast(replaced));
        // Only the text after the first 20 characters of the record is compared, so the leading
        // part of the record may vary.
        assertEquals("(update): the person turned it off", store.get("not_brought_back").substring(20));
        store.put("vpn_wanted", "1");
        Vpn.consent(false);
        assertNull(broadcast(replaced));
        assertTrue(store.get("not_brought_back").endsWith("(update): the VPN permission is not ours"));
        // The consent refusal also posts a stopped notice under id 2, on the vpn_stops channel.
        assertEquals("vpn_stops", Vpn.notification(2).getChannelId());
        Vpn.otherVpnOn();
        assertNull(broadcast(replaced));
        assertTrue(store.get("not_brought_back").endsWith("(update): another app's VPN is on"));
        // The other-VPN refusal clears vpn_wanted, so it is set again below before the exit-info
        // case can be reached.
        assertEquals("", store.get("vpn_wanted"));
        assertEquals("1", store.get("other_vpn"));
        store.put("vpn_wanted", "1");
        // Records an exit of this package with REASON_USER_REQUESTED, which the receiver then
        // reports as the person having stopped the app.
        shadowOf(Vpn.ctx().getSystemService(ActivityManager.class))
                .addApplicationExitInfo(Vpn.ctx().getPackageName(), 1, ApplicationExitInfo.REASON_USER_REQUESTED, 0);
        assertNull(broadcast(replaced));
        assertTrue(store.get("not_brought_back").endsWith("(update): the person stopped the app"));
        assertEquals("", store.get("vpn_wanted"));
    }

    /** VpnActionActivity CONNECT starts the VPN as the person with consent and opens the app without; DISCONNECT sends STOP (reason app, detail from); each finishes. */
    @Test
    public void shortcutsConnectAndDisconnect() {
        Vpn.consent(true);
        // isFinishing shows that the activity finishes itself right after setup, without showing
        // any UI.
        assertTrue(action("app.beldazo.android.action.CONNECT").isFinishing());
        Intent connect = shadowOf(Vpn.ctx()).getNextStartedService();
        assertEquals(Vpn.CONNECT, connect.getAction());
        assertEquals("app", connect.getStringExtra("origin"));
        Vpn.consent(false);
        // Without consent no service start is queued, and MainActivity is opened instead.
        action("app.beldazo.android.action.CONNECT");
        assertNull(shadowOf(Vpn.ctx()).getNextStartedService());
        assertEquals(MainActivity.class.getName(), shadowOf(Vpn.ctx()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(action("app.beldazo.android.action.DISCONNECT").isFinishing());
        Intent stop = shadowOf(Vpn.ctx()).getNextStartedService();
        assertEquals(Vpn.STOP, stop.getAction());
        assertEquals("app", stop.getStringExtra("reason"));
        assertEquals("a home-screen shortcut", stop.getStringExtra("detail"));
    }

    /**
     * Builds and fully sets up VpnActionActivity for an action aimed at this package. The "from"
     * extra is the value the DISCONNECT check expects back as the STOP detail.
     */
    private static VpnActionActivity action(String action) {
        Intent intent = new Intent(action).setPackage(Vpn.ctx().getPackageName()).putExtra("from", "a home-screen shortcut");
        return Robolectric.buildActivity(VpnActionActivity.class, intent).setup().get();
    }
}
