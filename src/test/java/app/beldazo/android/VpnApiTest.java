/*
 * Drives the tunnel backend channel against a BobVpnService built by Robolectric and bound in
 * place of the system binding. launch creates the service, hands its binder to bindService,
 * launches MainActivity through Dart and installs a Dart-side handler that records every status
 * pushed on the onRoute channel. connect() runs first in each test that needs a live tunnel: it
 * grants consent, passes the CONNECT start on to the service and waits for CONNECTED among the
 * recorded statuses. Results are checked through the PrefStore, the storage files, the service's
 * fields and the ShadowBobTunnel behind its tunnel.
 */
package app.beldazo.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVpnService;

import app.beldazo.android.tunnel.BobVpnService;
import shadows.ShadowBobTunnel;
import unnamed.CaptivePortalState;
import unnamed.LinkHealth;
import unnamed.NetworkKind;
import unnamed.NetworkMemory;
import unnamed.Options;
import unnamed.PayloadCodec;
import unnamed.PingTarget;
import unnamed.PlanHost;
import unnamed.PrefStore;
import unnamed.ReconnectSettings;
import unnamed.TcpPingRequest;
import unnamed.TunnelPlan;
import unnamed.TunnelStats;
import unnamed.VpnManager;
import unnamed.VpnState;
import unnamed.VpnStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VPN API on dev.flutter.pigeon.bobvpn.TunnelBackend.*, with the service bound as the system binds it. */
@RunWith(RobolectricTestRunner.class)
public final class VpnApiTest {
    /**
     * Channel prefix for the VPN methods; codecOf picks the bobvpn codec from it.
     */
    private static final String API = "dev.flutter.pigeon.bobvpn.TunnelBackend.";
    /**
     * The app's real Application, whose shadow records started services and serves bindService.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The tunnel statuses that reached the Dart end. */
    private final List<VpnStatus> routes = new CopyOnWriteArrayList<>();
    /**
     * Created once per test in launch; its instance is the one MainActivity binds to and the one
     * connect() sends the start command to.
     */
    private ServiceController<BobVpnService> service;
    private Dart dart;
    /**
     * The activity's VpnManager, read only to reach its settings, storage files and probe
     * scheduler.
     */
    private VpnManager vpn;
    private PrefStore store;

    /**
     * The service is built and registered for binding before Dart launches MainActivity.
     */
    @Before
    public void launch() {
        service = Robolectric.buildService(BobVpnService.class).create();
        // Maps BobVpnService's component to the created instance's binder, so bindService from the
        // app reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BobVpnService.class), service.get().onBind(new Intent()));
        dart = new Dart();
        vpn = dart.activity.vpnPermission;
        store = vpn.settings;
        // Statuses are decoded with the bobvpn codec, the same one the tunnel calls use.
        PayloadCodec codec = Dart.codecOf(API);
        // Replacing the handler on onRoute makes this test the Dart end. Each message is a
        // one-element list holding a VpnStatus.
        dart.activity.flutterEngine.dart.setMessageHandler("dev.flutter.pigeon.bobvpn.TunnelStatusApi.onRoute", (msg, reply) -> {
            routes.add((VpnStatus) ((List<?>) codec.decode(msg)).get(0));
            // An empty encoded list acknowledges the status, so the Java sender's reply callback
            // completes.
            reply.reply(codec.encode(List.of()));
        });
    }

    private Object call(String method, Object... args) {
        return dart.call(API + method, args);
    }

    /**
     * Unwraps a one-element success reply. Three-element error replies fail the size check, which
     * prints them.
     */
    private Object value(String method, Object... args) {
        List<?> reply = (List<?>) call(method, args);
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    /**
     * Polls the main looper for up to 10 seconds until any recorded status has the state. Earlier
     * statuses count too, so a state reached before the call also passes.
     */
    private boolean reached(VpnState state) {
        return Dart.waitFor(() -> routes.stream().anyMatch(r -> r.state == state), 10_000);
    }

    /** connectTunnel with consent given, then the start the app asked for delivered to the service as the system does. */
    private void connect() {
        // A null prepare result means VPN consent is already granted, so connectTunnel neither
        // asks nor waits for a consent screen.
        ShadowVpnService.setPrepareResult(null);
        assertNull(value("connectTunnel", "{\"server\":1}"));
        Intent start;
        // Other services may have been started first; the loop skips them until the CONNECT start.
        do start = shadowOf(app).getNextStartedService();
        while (!"app.beldazo.android.tunnel.CONNECT".equals(start.getAction()));
        assertEquals("app", start.getStringExtra("origin"));
        // Robolectric doesn't run started services by itself, so the recorded intent is handed to
        // onStartCommand here.
        service.withIntent(start).startCommand(0, 1);
        assertTrue(reached(VpnState.CONNECTED));
    }

    private ShadowBobTunnel tunnel() {
        return Shadow.extract(service.get().tunnel);
    }

    /** Connect (consent given) and stop: the service reaches connected, each status reaches the Dart end, stop clears vpn_wanted, erase removes the config. */
    @Test
    public void connectPushesStatusThenStops() {
        connect();
        // connectTunnel stores its JSON argument in the config file before starting the service.
        assertEquals("{\"server\":1}", read(vpn.storageDirs.configFile));
        assertEquals("1", store.get("vpn_allowed"));
        assertEquals("1", store.get("vpn_wanted"));
        // The service's first report, before the start, may or may not arrive ahead of the Dart handler.
        assertEquals(VpnState.CONNECTING, routes.stream().filter(r -> r.state != VpnState.DISCONNECTED).findFirst().get().state);
        // A CONNECTED status carries a timestamp.
        assertNotNull(routes.stream().filter(r -> r.state == VpnState.CONNECTED).findFirst().get().timestamp);
        assertTrue(tunnel().running);

        // Stopping clears vpn_wanted to an empty string, not null, and the tunnel stops running;
        // eraseTunnel then deletes the config file.
        assertNull(value("stopTunnel", "user"));
        assertTrue(reached(VpnState.DISCONNECTED));
        assertFalse(tunnel().running);
        assertEquals("", store.get("vpn_wanted"));
        assertNull(value("eraseTunnel"));
        assertFalse(vpn.storageDirs.configFile.exists());
    }

    /** While connected: a granted notification permission (2829, or 2831 through the intent handler) re-posts the state notification, a refused one not; regained focus runs the pending tile probe. */
    @Test
    public void permissionResultsAndFocus() {
        connect();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        String[] asked = {"android.permission.POST_NOTIFICATIONS"};
        // Cancel the state notification first, so a notification with id 1 can only come from a
        // re-post after the permission result.
        notifications.cancel(1);
        // The looper runs after a refusal so any post would have happened, yet none may appear.
        dart.activity.onRequestPermissionsResult(2829, asked, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1));
        // Both request codes are checked: each grant must re-post notification 1 while connected.
        for (int code : new int[] {2829, 2831}) {
            dart.activity.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_GRANTED});
            assertTrue(Dart.waitFor(() -> shadowOf(notifications).getNotification(1) != null, 5000));
            notifications.cancel(1);
        }

        // After connect a tile probe is still pending; window focus runs it and sets offered.
        assertTrue(vpn.probeScheduler.pending);
        dart.activity.onWindowFocusChanged(true);
        assertFalse(vpn.probeScheduler.pending);
        assertTrue(Dart.waitFor(() -> vpn.probeScheduler.offered, 5000));
    }

    /** Tunnel commands: tcpPing against loopback (a closed port gives -1), stats with bytes and measured links, captive probe of the stored probe URL, reconnect settings, language. */
    @Test
    public void tunnelCommands() throws Exception {
        connect();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int closed;
        // Binding port 0 and closing the socket at once gives a free loopback port with no
        // listener, so connections to it are refused.
        try (ServerSocket gone = new ServerSocket(0, 1, loopback)) {
            closed = gone.getLocalPort();
        }
        // A local HTTP server answers the captive probes: /generate_204 with an empty 204, /login
        // with a 200 and a body.
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.createContext("/login", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("login".getBytes());
            exchange.close();
        });
        http.start();
        // The open socket stays bound for the whole block; its backlog of 10 accepts the ping
        // connections even though nothing calls accept.
        try (ServerSocket open = new ServerSocket(0, 10, loopback)) {
            // One delay per target in request order: the open port gives a non-negative delay, the
            // closed one -1.
            List<?> delays = (List<?>) value("tcpPing", new TcpPingRequest(List.of(
                    new PingTarget("127.0.0.1", open.getLocalPort(), false), new PingTarget("127.0.0.1", closed, true)), 2, 2000));
            assertTrue((Long) delays.get(0) >= 0);
            assertEquals(-1L, delays.get(1));
            // Writing 100 zero bytes into the tunnel's device counts as 100 bytes sent, which
            // fetchStats reports as bytesUp.
            try (FileOutputStream device = new FileOutputStream(tunnel().tun.device.getFileDescriptor())) {
                device.write(new byte[100]);
            }
            TunnelStats stats = (TunnelStats) value("fetchStats");
            assertEquals(100L, stats.bytesUp);
            // Links are keyed "host:port" and keep the last ping result: the closed port is -1 and
            // not alive.
            assertEquals(new LinkHealth(-1, false), stats.links.get("127.0.0.1:" + closed));
            assertTrue(stats.links.get("127.0.0.1:" + open.getLocalPort()).alive);
            assertFalse(stats.live);

            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // Auto-reconnect off is stored as "0"; the 204 answer makes the probe OPEN.
            assertNull(value("applyConfig", new ReconnectSettings(false, base + "/generate_204", null)));
            assertEquals("0", store.get("auto_reconnect"));
            assertEquals(CaptivePortalState.OPEN, value("probeCaptivePortal", 2000L));
            // A 200 with a body from the first probe URL makes the probe PORTAL.
            value("applyConfig", new ReconnectSettings(true, base + "/login", base + "/2"));
            assertEquals(CaptivePortalState.PORTAL, value("probeCaptivePortal", 2000L));
            // A null first probe URL leaves both stored URLs as they were, so "ignored" is never
            // stored, while the flag still becomes "1".
            value("applyConfig", new ReconnectSettings(true, null, "ignored"));
            assertEquals("1", store.get("auto_reconnect"));
            assertEquals(List.of(base + "/login", base + "/2"), List.of(store.get("probe_url"), store.get("probe_url2")));
        } finally {
            http.stop(0);
        }

        // setLanguage stores the language, passes it to the running tunnel and leaves the
        // "support" notification channel in place.
        assertNull(value("setLanguage", "de"));
        assertEquals("de", store.get("language"));
        assertNotNull(tunnel().language);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("support"));
        // The tunnel's language is cleared by hand; an unchanged "de" must not be passed on again.
        tunnel().language = null;
        value("setLanguage", "de");
        assertNull(tunnel().language);
    }

    /** Queries: always-on state, diagnostics, may-start, network memory, operator trouble, tunnel plan. */
    @Test
    public void queries() throws Exception {
        // Background restriction status 3 comes back as the always-on limit, and the diagnostics
        // report it as "data saver on".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(3);
        Options always = (Options) value("refreshAlwaysOnState");
        assertEquals(Long.valueOf(3), always.limit);
        assertEquals(Boolean.FALSE, always.optional);
        assertEquals(Boolean.FALSE, always.override);
        String report = (String) value("collectDiagnostics");
        assertTrue(report, report.contains("always-on VPN: off") && report.contains("data saver on"));

        // shouldRetryConnect is false until both vpn_wanted and vpn_allowed are "1".
        assertEquals(false, value("shouldRetryConnect"));
        store.put("vpn_wanted", "1");
        store.put("vpn_allowed", "1");
        assertEquals(true, value("shouldRetryConnect"));

        // Memory timestamps are Unix seconds.
        long now = System.currentTimeMillis() / 1000;
        File memory = vpn.storageDirs.memoryFile;
        memory.getParentFile().mkdirs();
        // A fresh cellular entry comes back with its time, host and key.
        Files.write(memory.toPath(), ("{\"cellular\":{\"at\":" + now + ",\"host\":\"h\",\"key\":\"k\"}}").getBytes());
        assertEquals(new NetworkMemory(NetworkKind.CELLULAR, now, "h", "k"), value("networkMemory"));
        // An entry 31 × 86400 = 2,678,400 seconds (31 days) old keeps its network kind but drops
        // its time, host and key.
        Files.write(memory.toPath(), ("{\"cellular\":{\"at\":" + (now - 31 * 86400) + "}}").getBytes());
        assertEquals(new NetworkMemory(NetworkKind.CELLULAR, null, null, null), value("networkMemory"));

        assertEquals(false, value("operatorTrouble"));
        // A trouble mark stored a minute ago makes operatorTrouble true.
        store.put("operator_trouble", String.valueOf(now - 60));
        assertEquals(true, value("operatorTrouble"));

        // With no stored tunnel_plan the reply holds null.
        assertNull(value("tunnelPlan"));
        // The duplicate "a" and the empty host are dropped, and "b" has no transports entry, so it
        // gets an empty list; "at" 5 comes back as 5.0 seconds.
        store.put("tunnel_plan", "{\"hosts\":[\"a\",\"a\",\"\",\"b\"],\"transports\":{\"a\":[\"tcp\"]},\"at\":5}");
        TunnelPlan plan = (TunnelPlan) value("tunnelPlan");
        assertEquals(5.0, plan.atSeconds, 0);
        List<String> hosts = new ArrayList<>();
        for (Object host : plan.hosts) hosts.add(((PlanHost) host).name + ((PlanHost) host).transports);
        assertEquals(List.of("a[tcp]", "b[]"), hosts);
    }

    /** Link down (stored, shown by the service, unchanged flag ignored) and config update (written, reloaded only while up; an empty config is the error reply). */
    @Test
    public void linkDownAndConfigUpdate() {
        connect();
        // Link down is stored as "1" and flips the service's unresponsive flag; up stores "" and
        // flips it back.
        assertNull(value("setLinkDown", true));
        assertEquals("1", store.get("link_down"));
        assertTrue(Dart.waitFor(() -> service.get().unresponsive, 5000));
        assertNull(value("setLinkDown", false));
        assertEquals("", store.get("link_down"));
        assertTrue(Dart.waitFor(() -> !service.get().unresponsive, 5000));
        // With "" already stored, a repeated false must not touch the service, so a hand-set true
        // survives.
        service.get().unresponsive = true;
        assertNull(value("setLinkDown", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().unresponsive);

        // While connected, reloadConfig writes the file and makes the tunnel reload once.
        assertNull(value("reloadConfig", "{\"v\":2}", true));
        assertEquals(1, tunnel().reloads);
        // An empty config is refused with details "failed" and leaves the file as it was.
        assertEquals(Arrays.asList("VPN_ERROR", "The configuration is empty", "failed"), call("reloadConfig", "", false));
        assertEquals("{\"v\":2}", read(vpn.storageDirs.configFile));
        value("stopTunnel", "user");
        assertTrue(reached(VpnState.DISCONNECTED));
        // After stopping, the config is still written, but the tunnel's reload count stays at 1.
        assertNull(value("reloadConfig", "{\"v\":3}", false));
        assertEquals(1, tunnel().reloads);
        assertEquals("{\"v\":3}", read(vpn.storageDirs.configFile));
    }

    /**
     * The default charset is enough here, because the configs are ASCII JSON.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
