// Sends a newly registered listener the current status (main thread).
package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

public final class ListenerReplay implements Runnable {
    public final StatusCallback callback;
    public final BobVpnService service;

    /** binder: TunnelBinder's call passes itself; the replay does not need it. */
    public ListenerReplay(TunnelBinder binder, StatusCallback callback, BobVpnService service) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public void run() {
        try {
            callback.onStatus(service.status.toJson());
        } catch (Exception ignored) {
            // A listener that has gone away gets nothing; RemoteCallbackList drops it.
        }
    }
}
