/*
 * Binder stub that receives a registration result call and forwards it to a RegisterResultSink.
 * The constructor attaches this object under its interface descriptor, so queryLocalInterface with
 * that descriptor returns it in the same process.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

public final class RegisterCallbackStub extends Binder implements IInterface {
    public final RegisterResultSink callback;

    public RegisterCallbackStub(CallbackOwner callbackHolder, RegisterResultSink delegate) {
        super();
        this.callback = delegate;
        Objects.requireNonNull(callbackHolder);
        attachInterface(this, "com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 16777215 equals IBinder.LAST_CALL_TRANSACTION. Higher codes are system transactions,
        // which Binder handles first; lower codes must start with this interface's token or
        // enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        // Only code 1 is handled. It reads an optional Status, a string and optional
        // CallbackExtras in that order, and leftover bytes raise BadParcelableException before
        // anything is delivered.
        if (code != 1) {
            return false;
        }

        Parcelable.Creator<Status> statusCreator = Status.CREATOR;
        int codecInit = ParcelCodec.INIT;
        // A zero marker means no parcelable was written
        Status status = data.readInt() == 0 ? null : statusCreator.createFromParcel(data);
        String deviceId = data.readString();
        CallbackExtras extras = data.readInt() == 0 ? null : (CallbackExtras) CallbackExtras.CREATOR.createFromParcel(data);

        int dataSize = data.dataAvail();
        if (dataSize > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataSize);
        }

        RegisterResults.deliver(status, deviceId, this.callback);
        return true;
    }
}
