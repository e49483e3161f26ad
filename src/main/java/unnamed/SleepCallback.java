// PowerMonitor's listener in BobVpnService: the device fell asleep (doze) or woke up.
package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

import renreNo.BobTunnel;

public final class SleepCallback {
    public final BobVpnService service;

    /** kind: BobVpnService's call passes 1; there is only this one listener. */
    public SleepCallback(BobVpnService service, int kind) {
        this.service = service;
    }

    /** Runs on the watch thread; the tunnel is told so it can slow down while the device sleeps. */
    public void onSleepChanged(boolean asleep) {
        BobVpnService service = this.service;
        service.asleep = asleep;
        BobTunnel tunnel = service.tunnel;
        if (tunnel != null) {
            tunnel.sleep(asleep);
        }
        service.updateProcessSummary();
    }
}
