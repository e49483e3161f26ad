/*
 * Network callback that waits for a VPN belonging to another app. When one appears, it unregisters
 * the container's callbacks and completes the deferred with true.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Process;

import kotlinx.coroutines.CompletableDeferred;

public final class VpnNetworkCallback extends ConnectivityManager.NetworkCallback {
  public final CompletableDeferred<Boolean> callback;
  public final DependencyContainer monitor;

  public VpnNetworkCallback(DependencyContainer dependencyContainer, CompletableDeferred<Boolean> sleepCallback) {
    this.monitor = dependencyContainer;
    this.callback = sleepCallback;
  }

  @Override
  public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
    network.getClass();
    networkCapabilities.getClass();
    // The identity check lets this object act only while it is the container's tertiary callback,
    // and getOwnerUid requires API 30.
    DependencyContainer container = this.monitor;
    // Transport 4 is a VPN; only react to VPNs owned by another app.
    if (((VpnNetworkCallback)
                container.tertiary
            == this)
        && Build.VERSION.SDK_INT >= 30
        && networkCapabilities.hasTransport(4)
        && networkCapabilities.getOwnerUid() != Process.myUid()) {
      container.unregisterCallbacks();
      // Completing an already completed deferred has no effect, so repeated events cannot change
      // the result.
      this.callback.complete(Boolean.TRUE);
    }
  }
}
