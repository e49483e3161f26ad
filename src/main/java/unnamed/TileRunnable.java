// Work the tile defers until the device is unlocked: kind 0 stops the VPN.
package unnamed;

import app.beldazo.android.tunnel.BobTileService;

public final class TileRunnable implements Runnable {
    public final int kind;
    public final BobTileService tile;

    public TileRunnable(int kind, BobTileService tile) {
        this.kind = kind;
        this.tile = tile;
    }

    @Override
    public void run() {
        if (kind == 0) {
            tile.stopVpn();
        }
    }
}
