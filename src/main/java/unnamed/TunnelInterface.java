// The service's binder interface (TunnelBinder); a client in the app's process casts the bound binder to it.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/** command takes a JSON request {"cmd":...} and answers JSON, at least {"ok":b[,"error":s]}. */
public interface TunnelInterface extends IInterface {
    String DESCRIPTOR = "app.beldazo.android.tunnel.ITunnel";

    String command(String requestJson) throws RemoteException;

    void registerListener(StatusCallback callback) throws RemoteException;

    void unregisterListener(StatusCallback callback) throws RemoteException;
}
