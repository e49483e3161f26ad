// Robolectric shadow standing in for the Go tunnel renreNo.BobTunnel (gomobile binding of native code): keeps its state, reports through its BobPlatform.
package shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import renreNo.BobPlatform;
import renreNo.RenreNo;

/**
 * A tunnel with no server behind it. start attaches it to an interface the VPN shadow established
 * and reports it answered and connected; stop reports the end. Events are the JSON that
 * TunnelMessageTask reads; command answers stats (the bytes the phone sent into the interface,
 * the links tcpPing measured), tcpPing (TCP connects made on this machine), captive (a probe of
 * the app's probe_url) and language.
 */
@Implements(className = "renreNo.BobTunnel")
public class ShadowBobTunnel {
    public BobPlatform platform;
    public File dataDir;
    public ShadowVpnServiceBuilder.Tun tun;
    // The last network snapshot the app gave (NetworkMonitor.snapshotJson) and the start's origin.
    public String network = "{}";
    public String origin;
    public boolean running;
    public boolean asleep;
    public boolean linkDown;
    public long up;
    public int reloads;
    public String language;
    // The last delay tcpPing measured per "host:port", -1 where no connect went through.
    public final Map<String, Long> links = new LinkedHashMap<>();

    public void open(BobPlatform platform, String dataDir) {
        this.platform = platform;
        this.dataDir = new File(dataDir);
    }

    @Implementation
    protected synchronized void start(long vpnFd, String networkJson, String origin) {
        if (running) {
            throw new IllegalStateException("the tunnel is already running");
        }
        tun = interfaceOf(vpnFd);
        network = networkJson;
        this.origin = origin;
        running = true;
        linkDown = !hasNetwork();
        event("type", "answered");
        event("type", "state", "status", "connected", "since", platform.now());
        if (linkDown) {
            event("type", "linkDown", "down", true);
        }
    }

    @Implementation
    protected synchronized void stop(String reason, String origin) {
        if (!running) {
            return;
        }
        running = false;
        tun = null;
        event("type", "end", "reason", "stopped", "error", RenreNo.BobTurnedOff);
    }

    @Implementation
    protected synchronized boolean running() {
        return running;
    }

    @Implementation
    protected synchronized void sleep(boolean asleep) {
        this.asleep = asleep;
    }

    /** A running tunnel reconnects: reasserting, then connected anew. */
    @Implementation
    protected synchronized void reload() {
        reloads++;
        if (running) {
            event("type", "state", "status", "reasserting");
            event("type", "state", "status", "connected", "since", platform.now());
        }
    }

    // Carrying no traffic of its own, the stand-in is always quiet.
    @Implementation
    protected synchronized void reloadWhenQuiet() {
        reload();
    }

    @Implementation
    protected synchronized void reloadOnTun(long vpnFd) {
        tun = interfaceOf(vpnFd);
        reload();
    }

    @Implementation
    protected synchronized void networkChanged(String networkJson) {
        network = networkJson;
        boolean down = !hasNetwork();
        if (running && down != linkDown) {
            event("type", "linkDown", "down", down);
        }
        linkDown = down;
    }

    /** "no" once the access the app holds has ended (access_ends, in seconds), else "yes". */
    @Implementation
    protected String mayReturn(long timeoutMs) {
        String ends = platform.load("access_ends");
        try {
            if (ends != null && !ends.isEmpty() && Long.parseLong(ends) * 1000 <= platform.now()) {
                return "no";
            }
        } catch (NumberFormatException e) {
            // Unreadable: not known to have ended.
        }
        return "yes";
    }

    /** Appends the line to the tunnel's log, tunnel.log in its data dir. */
    @Implementation
    protected synchronized void log(String line) {
        dataDir.mkdirs();
        try {
            Files.write(new File(dataDir, "tunnel.log").toPath(),
                    (Instant.ofEpochMilli(platform.now()) + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // As Go's logger: a line that cannot be written is lost, the caller goes on.
        }
    }

    @Implementation
    protected String command(String requestJson) {
        JSONObject request;
        try {
            request = new JSONObject(requestJson);
        } catch (JSONException e) {
            return json("ok", false, "error", "invalid request");
        }
        String cmd = request.optString("cmd");
        switch (cmd) {
            case "stats":
                return stats();
            case "tcpPing":
                return tcpPing(request);
            case "captive": {
                String url = platform.load("probe_url");
                if (url == null || url.isEmpty()) {
                    url = platform.load("probe_url2");
                }
                return json("captive", probe(url, (int) Math.round(request.optDouble("timeout", 5) * 1000)));
            }
            case "language":
                language = Locale.getDefault().toLanguageTag();
                return json("ok", true);
            default:
                return json("ok", false, "error", "unknown command: " + cmd);
        }
    }

    private synchronized String stats() {
        if (tun != null) {
            // The bytes the phone wrote into the interface so far are read and counted as sent.
            try {
                FileInputStream in = new FileInputStream(tun.app.getFileDescriptor());
                byte[] packet = new byte[4096];
                for (int n; (n = in.read(packet)) > 0; ) {
                    up += n;
                }
            } catch (IOException | RuntimeException e) {
                // A closed interface carries nothing more.
            }
        }
        Map<String, Object> linkStates = new LinkedHashMap<>();
        for (Map.Entry<String, Long> link : links.entrySet()) {
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("delay", link.getValue());
            state.put("alive", link.getValue() >= 0);
            linkStates.put(link.getKey(), state);
        }
        return json("ok", true, "up", up, "links", linkStates);
    }

    /** Each target gets its best connect time in ms over the tries, -1 when none went through. */
    private String tcpPing(JSONObject request) {
        JSONArray targets = request.optJSONArray("targets");
        if (targets == null) {
            return json("ok", false, "error", "no targets");
        }
        int tries = Math.max(1, request.optInt("tries", 1));
        int timeoutMs = (int) Math.round(request.optDouble("timeout", 5) * 1000);
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < targets.length(); i++) {
            JSONObject target = targets.optJSONObject(i);
            String host = target != null ? target.optString("host") : "";
            int port = target != null ? target.optInt("port") : 0;
            long best = -1;
            for (int t = 0; t < tries; t++) {
                long delay = connect(host, port, target != null && target.optBoolean("rst"), timeoutMs);
                if (delay >= 0 && (best < 0 || delay < best)) {
                    best = delay;
                }
            }
            synchronized (this) {
                links.put(host + ":" + port, best);
            }
            delays.add(best);
        }
        return json("ok", true, "delays", delays);
    }

    private static long connect(String host, int port, boolean rst, int timeoutMs) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            long delay = (System.nanoTime() - start) / 1_000_000;
            if (rst) {
                // Closed with a reset instead of a FIN.
                socket.setSoLinger(true, 0);
            }
            return delay;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }

    // As Android's own probe: 204 (or an empty 200) is open, another 2xx/3xx answer is a portal
    // page or its redirect, anything else tells nothing.
    private static String probe(String url, int timeoutMs) {
        if (url == null || url.isEmpty()) {
            return "unknown";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            try {
                int code = connection.getResponseCode();
                if (code == 204 || (code == 200 && connection.getContentLengthLong() == 0)) {
                    return "open";
                }
                return code >= 200 && code < 400 ? "portal" : "unknown";
            } finally {
                connection.disconnect();
            }
        } catch (IOException | ClassCastException e) {
            return "unknown";
        }
    }

    private ShadowVpnServiceBuilder.Tun interfaceOf(long vpnFd) {
        ShadowVpnServiceBuilder.Tun found = ShadowVpnServiceBuilder.interfaces.get((int) vpnFd);
        if (found == null) {
            throw new IllegalArgumentException("no VPN interface has descriptor " + vpnFd);
        }
        return found;
    }

    private boolean hasNetwork() {
        try {
            return new JSONObject(network).optJSONObject("current") != null;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    private void event(Object... keysAndValues) {
        platform.event(json(keysAndValues));
    }

    private static String json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map).toString();
    }
}
