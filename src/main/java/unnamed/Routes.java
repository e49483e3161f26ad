// The routes of the VPN interface (BobVpnService.newInterfaceBuilder).
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Normally the public address space goes through the tunnel and the local networks (10/8,
 * 172.16/12, 192.168/16, link-local, multicast) stay on the device's own network. In lockdown,
 * where nothing may bypass the VPN, everything is routed. EXTRA_ROUTES is the tunnel's own subnet
 * with its DNS address 172.19.0.2, which 172.16/12 would otherwise leave out.
 */
public final class Routes {
    public static final List<Route> ROUTES = of("0.0.0.0/5", "8.0.0.0/7", "11.0.0.0/8", "12.0.0.0/6", "16.0.0.0/4",
            "32.0.0.0/3", "64.0.0.0/2", "128.0.0.0/3", "160.0.0.0/5", "168.0.0.0/6", "172.0.0.0/12", "172.32.0.0/11",
            "172.64.0.0/10", "172.128.0.0/9", "173.0.0.0/8", "174.0.0.0/7", "176.0.0.0/4", "192.0.0.0/9",
            "192.128.0.0/11", "192.160.0.0/13", "192.169.0.0/16", "192.170.0.0/15", "192.172.0.0/14",
            "192.176.0.0/12", "192.192.0.0/10", "193.0.0.0/8", "194.0.0.0/7", "196.0.0.0/6", "200.0.0.0/5",
            "208.0.0.0/4", "2000::/3");

    public static final List<Route> LOCKDOWN_ROUTES = of("0.0.0.0/0", "::/0");

    public static final List<Route> EXTRA_ROUTES = of("172.19.0.0/30");

    private static List<Route> of(String... prefixes) {
        List<Route> routes = new ArrayList<>(prefixes.length);
        for (String prefix : prefixes) {
            int slash = prefix.indexOf('/');
            routes.add(new Route(prefix.substring(0, slash), Integer.parseInt(prefix.substring(slash + 1))));
        }
        return Collections.unmodifiableList(routes);
    }

    private Routes() {
    }
}
