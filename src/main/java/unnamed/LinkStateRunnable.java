// The UI's "surfaces" command (main thread): the tile, widgets and notification show the link as down or up.
package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

public final class LinkStateRunnable implements Runnable {
    public final BobVpnService service;
    public final boolean linkDown;

    public LinkStateRunnable(BobVpnService service, boolean linkDown) {
        this.service = service;
        this.linkDown = linkDown;
    }

    @Override
    public void run() {
        service.unresponsive = linkDown;
        service.publishStatus();
    }
}
