// The BobPlatform the Go tunnel calls back into (renreNo.RenreNo.newBobTunnel).
package unnamed;

import android.util.Log;

import app.beldazo.android.tunnel.BobVpnService;

import renreNo.BobPlatform;

/**
 * What the tunnel gets from the app and gives back:
 * - load(name) / save(name, data): the shared PrefStore ("" for a missing name; "" removes it).
 *   The app reads what the tunnel saves there: access_ends (epoch s), tunnel_plan, operator_trouble
 *   (epoch s), notifications_muted ("1").
 * - now(): epoch ms; every time in the events is in ms.
 * - protectFd(fd): the tunnel's own sockets bypass the VPN.
 * - event(json): a JSON object with "type", handled on the main thread by TunnelMessageTask type 1:
 *   {"type":"state","status":"connected","since":ms} | {"type":"state","status":"disconnected","error":s}
 *   | {"type":"state","status":"reasserting"|"disconnecting"} | {"type":"answered"}
 *   | {"type":"end","reason":"expired"|s,"error":s} | {"type":"worked","kind":s,"asn":n|null,"host":s,"key":s}
 *   | {"type":"operator","kind":s,"asn":n} | {"type":"whiteLists","on":b} | {"type":"linkDown","down":b}.
 * The app calls the tunnel: start(fd, network snapshot JSON, origin), stop(reason, detail),
 * networkChanged(snapshot JSON), sleep(asleep), reload(), reloadWhenQuiet(), reloadOnTun(fd), running(),
 * mayReturn(ms) ("no" declines an automatic start), log(line) and command(request JSON) for "stats",
 * "tcpPing", "captive", "language" and any other command the service does not answer itself.
 */
public final class TunnelCallbacks implements BobPlatform {
    public final BobVpnService service;
    public final PrefStore store;
    public final ServiceCallback onEvent;

    public TunnelCallbacks(BobVpnService service, PrefStore store, ServiceCallback onEvent) {
        this.service = service;
        this.store = store;
        this.onEvent = onEvent;
    }

    @Override
    public String load(String name) {
        return store.get(name);
    }

    @Override
    public void save(String name, String data) {
        store.put(name, data);
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void log(String text) {
        Log.i("BobTunnel", text);
    }

    @Override
    public void event(String jsonData) {
        onEvent.apply(jsonData);
    }

    @Override
    public boolean protectFd(long fd) {
        return service.protect((int) fd);
    }
}
