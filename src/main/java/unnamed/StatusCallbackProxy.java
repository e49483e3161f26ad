// A listener binder of another process, seen as a StatusCallback.
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class StatusCallbackProxy implements StatusCallback {
    /**
     * Null until set, and both asBinder and onStatus use it.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onStatus(String statusJson) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(statusJson);
            // FLAG_ONEWAY returns without waiting for the listener and takes no reply parcel, so a
            // slow client does not hold up the service's broadcast.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
