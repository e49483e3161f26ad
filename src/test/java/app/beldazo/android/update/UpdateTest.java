/*
 * Drives the update download-and-install call end to end against a loopback HTTP server. The
 * server serves a seeded 200,000-byte package and logs the Range header of every GET. Each test
 * makes a fresh Dart end and registers a listener that collects [status, downloaded, total]
 * events. It then calls the update channel and checks the files left in the cache's update folder,
 * the GETs made and the statuses posted. Installer results are fed by broadcasting straight to
 * UpdateReceiver. The first setUp creates the server, its digest and the URL routing, and every
 * test in the class shares them.
 */
package app.beldazo.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import app.beldazo.android.Dart;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PayloadCodec;

@RunWith(RobolectricTestRunner.class)
public final class UpdateTest {
    private static final String UPDATE = "dev.flutter.pigeon.vpn_app.UpdateApi.downloadAndInstall";
    private static final String EVENTS = "dev.flutter.pigeon.vpn_app.UpdateFlutterApi.onUpdate";
    private static final byte[] APK = new byte[200_000];
    /**
     * Lowercase hex SHA-256 of APK, 64 characters, set by startServer and passed as the expected
     * digest.
     */
    private static String hash;
    private static HttpServer server;
    /** The Range header of each GET the server answered ("" for none). */
    private static final List<String> gets = Collections.synchronizedList(new ArrayList<>());
    /**
     * When false, every GET gets 200 and the whole body, whatever Range asks. Volatile because the
     * server's thread reads it while the test thread sets it.
     */
    private static volatile boolean honourRange = true;

    private final Context app = RuntimeEnvironment.getApplication();
    private final File dir = new File(app.getCacheDir(), "update");
    private final File apk = new File(dir, "bob-2.apk");
    private final File part = new File(dir, "bob-2.apk.part");

    @Before
    public void setUp() throws Exception {
        // Started once and reused by every test in the class; stopServer clears it.
        if (server == null) startServer();
        gets.clear();
        honourRange = true;
        // Lets the shadow package manager grant install permission, so the flow can go on to an
        // install session.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        dir.mkdirs();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The download resumes its part with Range, is checked, kept under its name and handed to an install session reporting to UpdateReceiver. */
    @Test
    public void downloadResumesChecksAndInstalls() throws Exception {
        Dart dart = new Dart();
        List<List<?>> events = listen(dart);
        File stale = new File(dir, "bob-1.apk");
        Files.write(stale.toPath(), new byte[10]);
        // The first 70,000 of 200,000 bytes as a part, so the request must ask for bytes=70000-
        // and fetch the remaining 130,000.
        Files.write(part.toPath(), Arrays.copyOf(APK, 70_000));
        assertEquals(Collections.singletonList(null), dart.call(UPDATE, "bob-2.apk", hash));
        assertEquals(Collections.singletonList("bytes=70000-"), gets);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertFalse(stale.exists() || part.exists());
        assertEquals(Arrays.asList("DOWNLOADING", 70_000L, 200_000L), events.get(0));
        int done = events.indexOf(Arrays.asList("DOWNLOADING", 200_000L, 200_000L));
        // INSTALLING must come right after the event that reports all 200,000 bytes.
        assertEquals(Arrays.asList("INSTALLING", 0L, 0L), events.get(done + 1));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> i.getComponent() != null && UpdateReceiver.class.getName().equals(i.getComponent().getClassName())));
    }

    /** Rules: a wrong SHA-256 is INVALID and drops the part; a server ignoring Range restarts from zero; a verified file is reused offline; a bad name is INVALID. */
    @Test
    public void sha256CheckAndResumeRules() throws Exception {
        Dart dart = new Dart();
        List<List<?>> events = listen(dart);
        // A 64-character digest other than the package's, so the downloaded file fails the check.
        assertEquals(Collections.singletonList(null), dart.call(UPDATE, "bob-2.apk", "0".repeat(64)));
        assertEquals("INVALID", last(events));
        assertFalse(apk.exists() || part.exists());

        // From here the server answers a ranged GET with 200 and the full body.
        honourRange = false;
        Files.write(part.toPath(), new byte[70_000]);
        dart.call(UPDATE, "bob-2.apk", hash);
        // The empty entry is the full GET of the mismatched call above, and the resumed call makes
        // one GET. The file equals APK exactly, so the 200 body was written from byte zero.
        // Appending it to the 70,000-byte part would have made 270,000 bytes.
        assertEquals(Arrays.asList("", "bytes=70000-"), gets);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertTrue(events.contains(Arrays.asList("INSTALLING", 0L, 0L)));

        gets.clear();
        events.clear();
        // The verified file is still in place, so this call makes no request and goes straight to
        // INSTALLING.
        dart.call(UPDATE, "bob-2.apk", hash);
        assertEquals(Collections.emptyList(), gets);
        assertEquals("INSTALLING", events.get(0).get(0));

        // A name that climbs out of the update folder is refused before any request is made.
        dart.call(UPDATE, "../bob-2.apk", hash);
        assertEquals("INVALID", last(events));
        assertEquals(Collections.emptyList(), gets);
    }

    /** UpdateReceiver's results reach the update state: confirming (the installer's dialog started), failed; installed posts nothing. */
    @Test
    public void installerResultsPostedToUpdateState() {
        Dart dart = new Dart();
        List<List<?>> events = listen(dart);
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        result(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals("CONFIRMING", last(events));
        assertEquals(confirm.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        result(PackageInstaller.STATUS_FAILURE_CONFLICT, null);
        assertEquals("FAILED", last(events));
        events.clear();
        // Events were cleared first, so this FAILED is a newly posted event: pending user action
        // with no intent to start counts as a failure.
        result(PackageInstaller.STATUS_PENDING_USER_ACTION, null);
        assertEquals("FAILED", last(events));
        events.clear();
        result(PackageInstaller.STATUS_SUCCESS, null);
        assertEquals(Collections.emptyList(), events);
    }

    private void result(int status, Intent confirm) {
        Intent intent = new Intent(app, UpdateReceiver.class).putExtra(PackageInstaller.EXTRA_STATUS, status);
        if (confirm != null) intent.putExtra(Intent.EXTRA_INTENT, confirm);
        app.sendBroadcast(intent);
        // Runs the main looper so the receiver has handled the broadcast before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Dart end of UpdateFlutterApi: records each [status, downloaded, total] and answers success. */
    private static List<List<?>> listen(Dart dart) {
        List<List<?>> events = new ArrayList<>();
        PayloadCodec codec = Dart.codecOf(EVENTS);
        dart.activity.flutterEngine.dart.setMessageHandler(EVENTS, (message, reply) -> {
            events.add((List<?>) codec.decode(message));
            reply.reply(codec.encode(Collections.singletonList(null)));
        });
        return events;
    }

    private static Object last(List<List<?>> events) {
        // Status of the latest event, or null when none was posted.
        return events.isEmpty() ? null : events.get(events.size() - 1).get(0);
    }

    /** A loopback update server; https://updates.example/... is routed to it from the test side (the factory is set once per JVM). */
    private static void startServer() throws Exception {
        // Seed 7 makes the package bytes, and so the digest, the same on every run.
        new Random(7).nextBytes(APK);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(APK)) hex.append(String.format("%02x", b));
        hash = hex.toString();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dl/bob-2.apk", exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                // HEAD gets only the length and is not logged, so gets holds GETs alone; a length
                // of -1 means no body.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(APK.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            gets.add(range == null ? "" : range);
            // Strips every non-digit from the header, so bytes=70000- gives 70000. With no header,
            // or with Range ignored, it starts at 0.
            int from = range != null && honourRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // For that example this sends 206 with 130,000 bytes; otherwise it sends 200 with all
            // 200,000.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, APK.length - from);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(APK, from, APK.length - from);
            }
        });
        server.start();
        System.setProperty("test.updates.port", String.valueOf(server.getAddress().getPort()));
        // The URL stream handler factory can be set only once per JVM. This property is JVM-wide,
        // so the guard holds even if this class's static fields start over.
        if (System.getProperty("test.updates.routed") != null) return;
        // Made before the factory is installed, so it carries the default https handler.
        URL plain = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Other https hosts are reparsed against plain, which reuses its default handler
                // instead of recursing into this one. The update host becomes plain HTTP on the
                // loopback server, with the path and query kept and the port read on each call.
                return !"updates.example".equals(url.getHost()) ? new URL(plain, url.toExternalForm()).openConnection()
                        : new URL("http", "127.0.0.1", Integer.getInteger("test.updates.port"), url.getFile()).openConnection();
            }
        });
        System.setProperty("test.updates.routed", "1");
    }
}
