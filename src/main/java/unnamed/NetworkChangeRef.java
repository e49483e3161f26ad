// A method reference run as a Runnable: kind 0 BobTileService.draw, kind 1 BobVpnService.onNetworkChanged.
package unnamed;

import app.beldazo.android.tunnel.BobTileService;
import app.beldazo.android.tunnel.BobVpnService;

import kotlin.jvm.internal.FunctionReference;

public final class NetworkChangeRef extends FunctionReference implements Runnable {
    /**
     * kind picks what run calls on the receiver: 0 calls draw on a BobTileService, and any other
     * value calls onNetworkChanged on a BobVpnService. If the receiver is not of that type, run
     * throws ClassCastException.
     */
    public final int kind;

    public NetworkChangeRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((BobTileService) receiver).draw();
        } else {
            ((BobVpnService) receiver).onNetworkChanged();
        }
    }
}
