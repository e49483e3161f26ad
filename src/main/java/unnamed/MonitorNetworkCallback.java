// NetworkMonitor's two callbacks: all non-VPN networks (bestMatching false) and the current one (true).
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Each change runs under the monitor's lock; the monitor's listener hears of it when the snapshot changed. */
public final class MonitorNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkMonitor monitor;
    /**
     * True for the callback that tracks the current network. On a loss it only clears
     * currentNetwork, while the all-networks callback (false) drops the network's entry from
     * networkInfos.
     */
    public final boolean bestMatching;

    public MonitorNetworkCallback(NetworkMonitor monitor, boolean bestMatching) {
        this.monitor = monitor;
        this.bestMatching = bestMatching;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // bestMatching goes along so that CallbackUpdate can tell whether this change comes from
        // the current-network callback or the all-networks one.
        NetworkMonitor.runAndNotifyIfChanged(monitor, new CallbackUpdate(monitor, network, capabilities, bestMatching));
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        NetworkMonitor.runAndNotifyIfChanged(monitor, () -> {
            NetworkMonitorInfo info = (NetworkMonitorInfo) monitor.networkInfos.get(network);
            // When the network has no entry yet, an empty one is made so that these link
            // properties are kept. Its capabilities stay null until a capabilities change fills
            // them.
            if (info == null) {
                info = new NetworkMonitorInfo();
                monitor.networkInfos.put(network, info);
            }
            info.linkProperties = linkProperties;
            // The stacked-link addresses are worked out again from the new properties each time,
            // so addresses that went away drop out.
            info.extraAddresses = NetworkMonitorInfo.extraAddresses(linkProperties);
        });
    }

    @Override
    public void onLost(Network network) {
        NetworkMonitor.runAndNotifyIfChanged(monitor, () -> {
            if (!bestMatching) {
                monitor.networkInfos.remove(network);
            } else if (network.equals(monitor.currentNetwork)) {
                monitor.currentNetwork = null;
            }
        });
    }
}
