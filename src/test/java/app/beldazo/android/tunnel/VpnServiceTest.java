/*
 * Robolectric tests of BobVpnService's life cycle, from start intents and system restarts through
 * stops, revokes, tunnel events, reconnects, network and doze changes, to the rules for refusing
 * automatic starts. Each test builds a service through Vpn and often runs it to RUNNING with
 * Vpn.running(). It then drives the service with start intents, control-binder commands, tunnel
 * events or system callbacks. Assertions read the service's phase and fields, the shadowed tunnel
 * and interface, the shared PrefStore, posted notifications and the states heard by the registered
 * listener. Effects the service applies asynchronously are waited for with Vpn.await.
 */
package app.beldazo.android.tunnel;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.IVpnManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;

import app.beldazo.android.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowBobTunnel;
import shadows.ShadowVpnServiceBuilder;
import unnamed.PrefStore;
import unnamed.VpnPhase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class VpnServiceTest {

    /** CONNECT (origin app) with consent: foreground notification, tunnel made and started on the interface with the network snapshot, STARTING then RUNNING, "connecting" then "connected" to a bound listener and the tile. */
    @Test
    public void connectIntentStartsTheTunnel() {
        Vpn vpn = new Vpn(true);
        PrefStore store = Vpn.store();
        // Seeds a count of automatic failures, which a start by the person is expected to clear.
        store.put("auto_failures", "2");
        vpn.start(Vpn.intent(Vpn.CONNECT, "origin", "app"));
        // The phase is already STARTING when onStartCommand returns; the tunnel comes up later, so
        // RUNNING is awaited.
        assertEquals(VpnPhase.STARTING, vpn.svc.phase);
        assertEquals("vpn_state", shadowOf(vpn.svc).getLastForegroundNotification().getChannelId());
        Vpn.await(() -> vpn.svc.phase == VpnPhase.RUNNING && vpn.heard.contains("connected"));
        // LinkedHashSet drops repeats but keeps first-seen order, so repeated statuses do not
        // break the order check.
        assertEquals(Arrays.asList("disconnected", "connecting", "connected"), new ArrayList<>(new LinkedHashSet<>(vpn.heard)));
        ShadowBobTunnel tunnel = vpn.tunnel();
        assertTrue(tunnel.running);
        assertEquals("app", tunnel.origin);
        // The tunnel must receive the same network snapshot JSON that the network monitor reports
        // now.
        assertEquals(vpn.svc.networkMonitor.snapshotJson(), tunnel.network);
        // The interface session name is the app_name string.
        assertEquals(vpn.svc.getString(R.string.app_name), tunnel.tun.config.session);
        assertEquals("connected", BobVpnService.lastStatus.state);
        assertEquals("1", store.get("vpn_wanted"));
        assertEquals("", store.get("auto_failures"));
    }

    /** The system's always-on start (VpnService action) counts as the person's; the sticky restart (null intent) starts automatically while vpn_wanted holds. */
    @Test
    public void alwaysOnAndStickyRestartStart() {
        // An intent with the VpnService.SERVICE_INTERFACE action is how the system starts an
        // always-on VPN; this start runs with origin system and sets vpn_wanted.
        Vpn alwaysOn = new Vpn(true).start(Vpn.intent(VpnService.SERVICE_INTERFACE));
        Vpn.await(() -> alwaysOn.svc.phase == VpnPhase.RUNNING);
        assertEquals("system", alwaysOn.tunnel().origin);
        assertEquals("1", Vpn.store().get("vpn_wanted"));
        // A null intent is the sticky restart. It is allowed here because the previous Vpn left
        // vpn_wanted at 1 in the shared store.
        Vpn restart = new Vpn(true).start(null);
        Vpn.await(() -> restart.svc.phase == VpnPhase.RUNNING);
        assertEquals("restart", restart.tunnel().origin);
    }

    /** With vpn/excluded_apps.txt: only an installed app other than the app itself is disallowed, on an interface with the builder's addresses and routes; a reload after the list changes moves the tunnel onto a new interface with the new list. */
    @Test
    public void excludedAppsPassTheVpnAndReloadRebuilds() throws Exception {
        // Installs two packages, so the list can name one installed app now and a different one
        // after the reload.
        for (String name : new String[]{"com.example.maps", "com.example.banking"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(Vpn.ctx().getPackageManager()).installPackage(info);
        }
        File list = new File(Vpn.ctx().getFilesDir(), "vpn/excluded_apps.txt");
        list.getParentFile().mkdirs();
        // The list names one installed app, the app itself and an uninstalled package; only
        // com.example.maps may reach disallowedApplications.
        java.nio.file.Files.write(list.toPath(), ("com.example.maps\n" + Vpn.ctx().getPackageName() + "\ncom.example.absent\n").getBytes());
        Vpn vpn = new Vpn(true).running();
        ShadowVpnServiceBuilder.Tun first = vpn.tunnel().tun;
        assertEquals(Collections.singletonList("com.example.maps"), first.config.disallowedApplications);
        // The first interface address as the builder recorded it.
        assertEquals("172.19.0.1/30", first.config.addresses.get(0).toString());
        assertFalse(first.config.routes.isEmpty());
        java.nio.file.Files.write(list.toPath(), "com.example.banking\n".getBytes());
        // reload rereads the list and builds a new interface, which now disallows only
        // com.example.banking.
        assertEquals("{\"ok\":true}", vpn.transact(1, "{\"cmd\":\"reload\"}", null));
        ShadowVpnServiceBuilder.Tun second = vpn.tunnel().tun;
        assertNotSame(first, second);
        // The service's current descriptor must map to the new interface in the shadow builder's
        // table.
        assertSame(second, ShadowVpnServiceBuilder.interfaces.get(vpn.svc.tunFd.getFd()));
        assertEquals(Collections.singletonList("com.example.banking"), second.config.disallowedApplications);
        // The old interface's descriptor is closed once the tunnel moves.
        assertFalse(first.app.getFileDescriptor().valid());
    }

    /** STOP (reason user): "disconnecting" then "disconnected", tunnel stopped, interface closed, vpn_wanted cleared, no stopped notice, the service ends. */
    @Test
    public void stopIntentStopsTheTunnel() {
        Vpn vpn = new Vpn(true).running();
        ShadowBobTunnel tunnel = vpn.tunnel();
        // The descriptor is kept before the stop, because tunFd is null once the tunnel is down.
        ParcelFileDescriptor fd = vpn.svc.tunFd;
        vpn.start(Vpn.intent(Vpn.STOP, "reason", "user", "detail", "a test"));
        // STOPPING is reached before onStartCommand returns; IDLE comes later.
        assertEquals(VpnPhase.STOPPING, vpn.svc.phase);
        assertEquals("disconnecting", vpn.last());
        Vpn.await(() -> vpn.svc.phase == VpnPhase.IDLE && vpn.last().equals("disconnected"));
        assertFalse(tunnel.running);
        assertNull(vpn.svc.tunFd);
        assertFalse(fd.getFileDescriptor().valid());
        assertEquals("", Vpn.store().get("vpn_wanted"));
        // A stop by the person posts no stopped notice under id 2.
        assertNull(Vpn.notification(2));
        // The service stops itself after it reaches IDLE.
        assertTrue(shadowOf(vpn.svc).isStoppedBySelf());
    }

    /** The system's revoke stops the tunnel as "replaced": vpn_wanted cleared, no stopped notice while muted (the unmuted notice: notificationsCarryTheirActions). */
    @Test
    public void revokeStopsAndNotifies() throws Exception {
        Vpn vpn = new Vpn(true).running();
        // Muting suppresses the stopped notice that this revoke would otherwise post.
        Vpn.store().put("notifications_muted", "1");
        revoke(vpn);
        Vpn.await(() -> vpn.svc.phase == VpnPhase.IDLE && vpn.last().equals("disconnected"));
        assertFalse(vpn.tunnel().running);
        assertEquals("", Vpn.store().get("vpn_wanted"));
        assertNull(Vpn.notification(2));
    }

    /** The lasting state notification (vpn_state, Disconnect sends STOP reason app) and the stopped notice (vpn_stops, Connect sends CONNECT origin app). */
    @Test
    public void notificationsCarryTheirActions() throws Exception {
        Vpn vpn = new Vpn(true).running();
        Notification state = Vpn.notification(1);
        assertEquals("vpn_state", state.getChannelId());
        // FLAG_ONGOING_EVENT keeps the state notification from being dismissed by a swipe.
        assertTrue((state.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(vpn.svc.getString(R.string.vpn_disconnect), state.actions[0].title.toString());
        Intent stop = shadowOf(state.actions[0].actionIntent).getSavedIntent();
        assertEquals(Vpn.STOP, stop.getAction());
        assertEquals("app", stop.getStringExtra("reason"));
        revoke(vpn);
        Vpn.await(() -> vpn.svc.phase == VpnPhase.IDLE);
        Notification stopped = Vpn.notification(2);
        assertEquals("vpn_stops", stopped.getChannelId());
        PendingIntent connect = stopped.actions[0].actionIntent;
        // The Connect action uses a foreground-service PendingIntent, so it can start the service
        // while the app is in the background.
        assertTrue(shadowOf(connect).isForegroundService());
        assertEquals(Vpn.CONNECT, shadowOf(connect).getSavedIntent().getAction());
        assertEquals("app", shadowOf(connect).getSavedIntent().getStringExtra("origin"));
    }

    /** The tunnel's events: linkDown/whiteLists reach the tile flags and the notification, reasserting reaches the listener, worked/operator update the network memory. */
    @Test
    public void tunnelEventsUpdateStatusAndMemory() {
        Vpn vpn = new Vpn(true).running();
        // Events go straight to the tunnel's platform callback, as the Go side would deliver them.
        vpn.event("{\"type\":\"linkDown\",\"down\":true}");
        vpn.event("{\"type\":\"whiteLists\",\"on\":true}");
        // Both flags are static fields of BobVpnService, the same fields the tile reads.
        Vpn.await(() -> BobVpnService.linkDown && BobVpnService.whiteLists);
        // With both flags on, the notification shows the white-lists text, the same choice the
        // tile rule makes.
        assertEquals(vpn.svc.getString(R.string.vpn_white_lists),
                Vpn.notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        vpn.event("{\"type\":\"state\",\"status\":\"reasserting\"}");
        Vpn.await(() -> vpn.last().equals("reasserting"));
        File memory = new File(vpn.svc.getFilesDir(), "networks/memory.json");
        // The worked event must store host h.example under kind wifi and asn 64500 in
        // networks/memory.json.
        vpn.event("{\"type\":\"worked\",\"kind\":\"wifi\",\"asn\":64500,\"host\":\"h.example\",\"key\":\"k\"}");
        Vpn.await(() -> read(memory).contains("\"host\":\"h.example\""));
        // An operator event with another asn for wifi must remove every wifi entry from the file.
        vpn.event("{\"type\":\"operator\",\"kind\":\"wifi\",\"asn\":64501}");
        Vpn.await(() -> !read(memory).contains("wifi"));
    }

    /** An end the app did not ask for, under lockdown, records the error and schedules the reconnect, which starts the tunnel again as "reconnect". */
    @Test
    public void unaskedEndReconnects() {
        // Keeps the registered vpn_management binder so the finally block can put it back for
        // later tests.
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        Object original = services.get("vpn_management");
        // Every boolean method of IVpnManager answers true, so any on/off question the service
        // asks, lockdown included, reads as on; other methods return null.
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, (IVpnManager) Proxy.newProxyInstance(
                IVpnManager.class.getClassLoader(), new Class<?>[]{IVpnManager.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        try {
            Vpn vpn = new Vpn(true).running();
            // The tunnel is marked stopped before the end event, as a tunnel that ended by itself
            // would be.
            vpn.tunnel().running = false;
            vpn.event("{\"type\":\"end\",\"reason\":\"lost\",\"error\":\"the server is gone\"}");
            // The reconnect is only scheduled at this point, while the phase falls back to IDLE.
            Vpn.await(() -> vpn.svc.reconnectScheduled && vpn.svc.phase == VpnPhase.IDLE);
            assertEquals("the server is gone", Vpn.store().get("last_error"));
            assertEquals("disconnected", vpn.last());
            // No stopped notice is posted while a reconnect is pending.
            assertNull(Vpn.notification(2));
            // Advancing the main looper clock by five seconds is enough to run the scheduled
            // reconnect.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Vpn.await(() -> vpn.svc.phase == VpnPhase.RUNNING);
            assertEquals("reconnect", vpn.tunnel().origin);
            // failureCount reads 1 after one unasked end.
            assertEquals(1, vpn.svc.failureCount);
        } finally {
            // Restores the binder even when an assertion fails, so later tests see the usual
            // manager.
            services.put("vpn_management", original);
        }
    }

    /** A network the system reports reaches tunnel.networkChanged (the link comes up); the device's doze reaches tunnel.sleep. */
    @Test
    public void networkChangeAndSleepReachTheTunnel() throws Exception {
        Vpn vpn = new Vpn(true).running();
        // Before any network is reported, the link counts as down.
        assertTrue(BobVpnService.linkDown);
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.1.5"), 24));
        ConnectivityManager cm = vpn.svc.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            vpn.svc.watchHandler.post(() -> {
                callback.onCapabilitiesChanged(wifi, caps);
                callback.onLinkPropertiesChanged(wifi, link);
            });
        }
        Vpn.await(() -> !BobVpnService.linkDown);
        assertTrue(vpn.tunnel().network.contains("wlan0"));
        // The power monitor registers asynchronously, so the doze broadcast is sent only after it
        // is registered.
        Vpn.await(() -> vpn.svc.powerMonitor.registered);
        // Idle mode is set before the broadcast, so the state the receiver reads on arrival is
        // already idle.
        shadowOf(vpn.svc.getSystemService(PowerManager.class)).setIsDeviceIdleMode(true);
        vpn.svc.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        Vpn.await(() -> vpn.tunnel().asleep && vpn.svc.asleep);
    }

    /** Rule: automatic starts are refused in order (vpn_wanted, auto_reconnect, auto_failures >= 3, access_ends, another VPN), the first reason recorded; another VPN clears vpn_wanted and marks other_vpn. */
    @Test
    public void automaticStartRefusalsInOrder() {
        Vpn vpn = new Vpn(true);
        PrefStore store = Vpn.store();
        store.put("auto_reconnect", "0");
        store.put("auto_failures", "3");
        store.put("access_ends", "100");
        Vpn.otherVpnOn();
        String[] reasons = {"the person turned it off", "\u00ab\u0410\u0432\u0442\u043e\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u00bb is off",
                "3 automatic starts failed in a row", "the subscription has ended", "another app's VPN is on"};
        // Each round lifts the condition it just reported, so the next one in order decides the
        // following round. Round 0 fails on unset vpn_wanted. Once that is set, round 1 fails on
        // auto_reconnect 0, then on auto_failures 3, then on access_ends, and finally on the other
        // VPN.
        String[][] lifted = {{"vpn_wanted", "1"}, {"auto_reconnect", ""}, {"auto_failures", ""}, {"access_ends", ""}};
        for (int i = 0; i < reasons.length; i++) {
            // A null intent is the sticky restart, so every round is an automatic start recorded
            // as "(restart)".
            vpn.start(null);
            assertEquals(VpnPhase.IDLE, vpn.svc.phase);
            // A refused start never creates a tunnel.
            assertNull(vpn.svc.tunnel);
            assertTrue(store.get("not_brought_back"), store.get("not_brought_back").endsWith("(restart): " + reasons[i]));
            // The person's choice gives no notice; a refused restart with auto_reconnect off does.
            assertEquals(i > 0, Vpn.notification(2) != null);
            // After the fifth round there is nothing left to lift.
            if (i < lifted.length) store.put(lifted[i][0], lifted[i][1]);
        }
        // vpn_wanted was set when round 0's condition was lifted, then cleared again by the
        // other-VPN refusal.
        assertEquals("", store.get("vpn_wanted"));
        assertEquals("1", store.get("other_vpn"));
        // The service's own status also carries the other-VPN flag.
        assertTrue(vpn.svc.status.otherVpn);
    }

    /** Rule: requestStop: from IDLE nothing is queued and the service ends; user/app/replaced (or no reason) clear vpn_wanted, others keep it; STARTING goes to STOPPING with "disconnecting" and one stop, a second STOP while STOPPING queues none. */
    @Test
    public void requestStopPhasesAndOrigins() {
        Vpn vpn = new Vpn(true);
        PrefStore store = Vpn.store();
        // Each pair is a STOP reason and the vpn_wanted value expected after it. user, app,
        // replaced and a missing reason clear it, while boot and an empty string keep 1.
        String[][] cases = {{"user", ""}, {"app", ""}, {"replaced", ""}, {null, ""}, {"boot", "1"}, {"", "1"}};
        for (String[] c : cases) {
            store.put("vpn_wanted", "1");
            vpn.start(c[0] == null ? Vpn.intent(Vpn.STOP) : Vpn.intent(Vpn.STOP, "reason", c[0]));
            assertEquals(c[0], c[1], store.get("vpn_wanted"));
            // A STOP sent from IDLE leaves the phase at IDLE and queues no stop.
            assertEquals(VpnPhase.IDLE, vpn.svc.phase);
        }
        assertTrue(shadowOf(vpn.svc).isStoppedBySelf());
        // Only the status heard at registration is present, so these stops from IDLE published
        // nothing.
        assertEquals(Collections.singletonList("disconnected"), vpn.heard);
        vpn.start(Vpn.intent(Vpn.CONNECT, "origin", "app"));
        // A STOP right after CONNECT arrives while the service is STARTING, moving it to STOPPING
        // and publishing disconnecting.
        vpn.start(Vpn.intent(Vpn.STOP, "reason", "boot"));
        assertEquals(VpnPhase.STOPPING, vpn.svc.phase);
        assertEquals("disconnecting", vpn.last());
        // A second STOP while STOPPING must not queue another stop.
        vpn.start(Vpn.intent(Vpn.STOP, "reason", "boot"));
        Vpn.await(() -> vpn.svc.phase == VpnPhase.IDLE && !vpn.tunnel().running);
        // Idling the looper delivers any posted status before the count below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", store.get("vpn_wanted"));
        // subList(1, ...) skips the "disconnected" heard at registration, so exactly one later
        // "disconnected" shows that a single stop ran.
        assertEquals(1, Collections.frequency(vpn.heard.subList(1, vpn.heard.size()), "disconnected"));
    }

    private static void revoke(Vpn vpn) throws Exception {
        // Binding with the SERVICE_INTERFACE action returns VpnService's system binder. VpnService
        // treats a LAST_CALL_TRANSACTION on that binder as a revoke and calls onRevoke.
        IBinder system = vpn.svc.onBind(new Intent(VpnService.SERVICE_INTERFACE));
        system.transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(), null, 0);
    }

    /**
     * A missing or unreadable file reads as an empty string, so the awaits polling memory.json
     * keep waiting instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
