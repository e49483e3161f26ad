// BobVpnService's small tasks, chosen by kind; each comment names the thread it is posted on.
package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

import java.util.concurrent.RejectedExecutionException;

public final class NotificationTask implements Runnable {
    public final BobVpnService service;
    public final int kind;

    public NotificationTask(BobVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        BobVpnService service = this.service;
        switch (kind) {
            case 0:
                // reconnectTask (main, delayed by StopTask): the next automatic start; each one
                // counts, so TunnelMessageTask picks the next delay and stops after three.
                service.reconnectScheduled = false;
                service.failureCount++;
                service.connect("reconnect", true);
                return;
            case 2:
                // The UI got the notification permission (main): post the state notification again.
                service.publishStatus();
                return;
            case 4:
            case 10:
                // The tunnel stops or the service ends (watch thread).
                service.powerMonitor.unregister();
                return;
            case 5:
                // The tunnel declined an automatic start (main): "connecting" gives way to the status.
                service.publishStatus(service.currentStatus(null));
                return;
            case 6:
                // The tunnel started (watch thread).
                service.powerMonitor.register();
                return;
            case 7:
                // The tunnel connected (stop queue): automatic starts failing in a row start anew.
                service.store.put("auto_failures", "");
                return;
            case 8:
                // The system revoked the VPN, another VPN took over (main).
                if (service.requestStop("replaced")) {
                    try {
                        service.tunnelExecutor.execute(new StopTask(service, "replaced", "the system revoked the VPN", 0));
                    } catch (RejectedExecutionException ignored) {
                    }
                }
                service.notifyStopped();
                return;
            case 9:
                // The service is destroyed while the tunnel runs (start queue, before its shutdown).
                service.stopTunnel("", "the service ended");
                service.phase = VpnPhase.IDLE;
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
