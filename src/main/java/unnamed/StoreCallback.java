// The identity stores' logger (PluginBridge kind 17 passes StoreCallback(7)): failed Block Store reads and writes.
package unnamed;

import android.util.Log;

public final class StoreCallback {
    public final int kind;

    public StoreCallback(int kind) {
        this.kind = kind;
    }

    public void error(String message, Throwable e) {
        Log.w("BobIdentity", message, e);
    }
}
