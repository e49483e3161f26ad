// Stops the tunnel (kind 0, on the start queue), then finishes the stop on the main thread (kind 1).
package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

/**
 * After the stop the phase is IDLE and the disconnected status is published. Then a start asked
 * for during the stop (pendingOrigin) runs, or the reconnect that the tunnel's unasked end
 * scheduled (pendingRetry) is posted; otherwise the service ends unless a reconnect waits.
 */
public final class StopTask implements Runnable {
    public final BobVpnService service;
    public final String reason;
    public final String detail;
    public final int kind;

    public StopTask(BobVpnService service, String reason, String detail, int kind) {
        this.service = service;
        this.reason = reason;
        this.detail = detail;
        this.kind = kind;
    }

    @Override
    public void run() {
        BobVpnService service = this.service;
        if (kind == 0) {
            service.stopTunnel(reason, detail);
            service.mainHandler.post(new StopTask(service, reason, detail, 1));
            return;
        }
        service.phase = VpnPhase.IDLE;
        service.publishStatus(service.currentStatus(null));
        String origin = service.pendingOrigin;
        Long retry = service.pendingRetry;
        if (origin != null) {
            service.pendingOrigin = null;
            service.connect(origin, false);
            return;
        }
        if (retry != null) {
            service.pendingRetry = null;
            service.reconnectScheduled = true;
            service.mainHandler.postDelayed(service.reconnectTask, retry);
        }
        service.stopServiceIfIdle();
    }
}
