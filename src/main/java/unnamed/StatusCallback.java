// The status listener a client registers on the service's binder (transactions 2 and 3); BobVpnService broadcasts to it.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * onStatus gets TunnelStatus.toJson() of every status the service publishes, the current one
 * right after registering. A client's listener extends Binder, implements this and calls
 * attachInterface(this, DESCRIPTOR), so the service gets it back as is in the same process;
 * a binder from another process is wrapped in StatusCallbackProxy (transaction 1, one-way).
 */
public interface StatusCallback extends IInterface {
    String DESCRIPTOR = "app.beldazo.android.tunnel.ITunnelListener";

    void onStatus(String statusJson) throws RemoteException;
}
