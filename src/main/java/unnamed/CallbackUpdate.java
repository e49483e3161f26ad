/*
 * Records a network's latest capabilities in the shared NetworkMonitor map and, when flagged,
 * marks that network as the default.
 */
package unnamed;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashMap;

public final class CallbackUpdate implements Runnable {
    public final NetworkMonitor state;
    public final Network network;
    public final NetworkCapabilities capabilities;
    public final boolean isDefault;

    public CallbackUpdate(NetworkMonitor state, Network network, NetworkCapabilities capabilities, boolean isDefault) {
        this.state = state;
        this.network = network;
        this.capabilities = capabilities;
        this.isDefault = isDefault;
    }

    @Override
    public final void run() {
        NetworkMonitor state = this.state;
        HashMap networks = state.networkInfos;
        Network network = this.network;
        // A network seen for the first time gets a fresh NetworkMonitorInfo; later calls update that
        // same entry.
        Object entry = networks.get(network);
        if (entry == null) {
            entry = new NetworkMonitorInfo();
            networks.put(network, entry);
        }
        ((NetworkMonitorInfo) entry).capabilities = capabilities;
        // A false flag leaves the current default as it is; this action never clears it.
        if (isDefault) {
            state.currentNetwork = network;
        }
    }
}
