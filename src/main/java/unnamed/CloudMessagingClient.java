/*
 * Google Play services client for the binder interface named by i(), bound with the action from
 * j(). a() turns the service binder into a CloudMessagingStub, and the other overrides hand fixed
 * values to the base class, which drives the connection through the given looper and listeners.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CloudMessagingClient extends com.google.android.gms.common.internal.a {
  @Override
  public final IInterface a(IBinder iBinder) {
    // A null binder gives no interface, so the caller gets null rather than a stub.
    if (iBinder == null) {
      return null;
    }
    // A same-process binder returns its local stub directly; a remote binder gets a new stub
    // wrapping it.
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
    if (queryLocalInterface instanceof CloudMessagingStub) {
      return (CloudMessagingStub) queryLocalInterface;
    } else return new CloudMessagingStub(iBinder);
  }

  @Override
  public final Feature[] d() {
    // Reports the features list held in FileUtils.FEATURES.
    return FileUtils.FEATURES;
  }

  @Override
  public final int f() {
    return 261200000;
  }

  @Override
  public final String i() {
    return "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
  }

  @Override
  public final String j() {
    return "com.google.android.gms.cloudmessaging.service.START";
  }

  @Override
  public final boolean o() {
    return true;
  }

  public CloudMessagingClient(Context context, Looper looper, int i, ClientSettings settings, ConnectionListener listener, ErrorListener onConnectionFailedListener) {
    super(context, looper, i, settings, listener, onConnectionFailedListener);
  }
}
