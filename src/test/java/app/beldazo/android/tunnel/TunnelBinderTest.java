/*
 * Robolectric tests of BobVpnService's control binder, reached through the Vpn helper. Transaction
 * 1 sends a JSON command string and reads back a JSON reply. Transactions 2 and 3 register and
 * unregister status listener binders. Some commands succeed only once the tunnel runs, so each
 * test checks answers before and after Vpn.running(), and uses Vpn.await for effects the service
 * applies asynchronously.
 */
package app.beldazo.android.tunnel;

import android.os.Binder;
import android.os.Parcel;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.StatusCallback;
import unnamed.VpnPhase;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public final class TunnelBinderTest {

    /** Transaction 1 and its reply JSON: it answers surfaces, diagnostics, stats, reload, stop itself and hands tcpPing to the tunnel, as {"ok":..} or {"ok":false,"error":..}. */
    @Test
    public void commandsAreAnswered() throws Exception {
        Vpn vpn = new Vpn(true);
        // Malformed JSON gets an error reply rather than an exception across the binder.
        assertEquals("{\"ok\":false,\"error\":\"invalid request\"}", vpn.transact(1, "not json", null));
        assertEquals("{\"ok\":false,\"error\":\"the tunnel is not running\"}", vpn.transact(1, "{\"cmd\":\"stats\"}", null));
        // reload answers ok even before the tunnel runs, unlike stats.
        assertEquals("{\"ok\":true}", vpn.transact(1, "{\"cmd\":\"reload\"}", null));
        assertEquals("{\"ok\":true,\"alwaysOn\":false,\"lockdown\":false}", vpn.transact(1, "{\"cmd\":\"diagnostics\"}", null));
        assertEquals("{\"ok\":true}", vpn.transact(1, "{\"cmd\":\"surfaces\",\"linkDown\":true}", null));
        // The surfaces command takes effect asynchronously, so the test waits for the linkDown
        // flag.
        Vpn.await(() -> BobVpnService.linkDown);
        vpn.running();
        assertEquals("{\"ok\":true}", vpn.transact(1, "{\"cmd\":\"reload\"}", null));
        assertEquals(1, vpn.tunnel().reloads);
        assertTrue(new JSONObject(vpn.transact(1, "{\"cmd\":\"stats\"}", null)).getBoolean("ok"));
        // A loopback ServerSocket on a free port, with backlog 1, gives tcpPing a target that
        // accepts, so the first delay is non-negative.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            JSONObject ping = new JSONObject(vpn.transact(1, "{\"cmd\":\"tcpPing\",\"targets\":[{\"host\":\"127.0.0.1\",\"port\":"
                    + server.getLocalPort() + "}]}", null));
            assertTrue(ping.getJSONArray("delays").getLong(0) >= 0);
        }
        assertEquals("{\"ok\":true}", vpn.transact(1, "{\"cmd\":\"stop\"}", null));
        // stop ends the tunnel asynchronously and clears vpn_wanted.
        Vpn.await(() -> vpn.svc.phase == VpnPhase.IDLE && !vpn.tunnel().running);
        assertEquals("", Vpn.store().get("vpn_wanted"));
    }

    /** Transactions 2/3: a listener (of this process or another) gets the current status at once, then every status; once unregistered it gets none. */
    @Test
    public void listenersRegisterAndUnregister() {
        Vpn vpn = new Vpn(true);
        List<String> local = new ArrayList<>(), remote = new ArrayList<>();
        Binder localListener = Vpn.listener(local);
        // A plain Binder with no attached interface acts as a listener in another process. Calls
        // to it arrive through onTransact as a parcel holding the interface token followed by the
        // JSON string.
        Binder remoteListener = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(StatusCallback.DESCRIPTOR);
                // Keeps only the value of the "state" field, the same extraction Vpn.listener
                // makes.
                remote.add(data.readString().replaceAll(".*\"state\":\"([^\"]*)\".*", "$1"));
                return true;
            }
        };
        vpn.transact(2, null, localListener);
        vpn.transact(2, null, remoteListener);
        // Each listener is told the current status right after it registers, so both lists hold
        // one entry before the tunnel starts.
        Vpn.await(() -> local.size() == 1 && remote.size() == 1);
        vpn.running();
        assertEquals(Arrays.asList("disconnected", "connecting", "connected"), local);
        assertEquals(local, remote);
        // After both listeners unregister, the STOP below must add nothing, so both lists stay at
        // three entries.
        vpn.transact(3, null, localListener);
        vpn.transact(3, null, remoteListener);
        vpn.start(Vpn.intent(Vpn.STOP, "reason", "user"));
        Vpn.await(() -> vpn.svc.phase == VpnPhase.IDLE);
        assertEquals("disconnected", vpn.last());
        assertEquals(3, local.size());
        assertEquals(3, remote.size());
    }
}
