// What NetworkMonitor knows of one network; its fields change under the monitor's lock.
package unnamed;

import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NetworkMonitorInfo {
    public NetworkCapabilities capabilities;
    public LinkProperties linkProperties;
    public Collection<String> extraAddresses;

    public NetworkMonitorInfo(NetworkCapabilities capabilities, LinkProperties linkProperties, Collection<String> extraAddresses) {
        this.capabilities = capabilities;
        this.linkProperties = linkProperties;
        this.extraAddresses = extraAddresses;
    }

    public NetworkMonitorInfo() {
        this(null, null, Collections.emptyList());
    }

    /**
     * The addresses of the link's stacked links, such as the IPv4 address of the 464XLAT interface
     * on an IPv6-only network; the SDK does not list them, so they are read through the hidden
     * getStackedLinks. Empty without link properties.
     */
    public static Collection<String> extraAddresses(LinkProperties linkProperties) {
        List<String> addresses = new ArrayList<>();
        if (linkProperties == null) {
            return addresses;
        }
        try {
            for (Object link : (List<?>) LinkProperties.class.getMethod("getStackedLinks").invoke(linkProperties)) {
                for (LinkAddress address : ((LinkProperties) link).getLinkAddresses()) {
                    addresses.add(address.getAddress().getHostAddress());
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return addresses;
    }

    /** "wifi", "cellular" or "ethernet"; null for any other kind of network. */
    public static String networkKind(NetworkCapabilities capabilities) {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return null;
    }
}
