/*
 * Keeps, under one lock, a map from each known non-VPN Network to its NetworkMonitorInfo, plus a
 * current network, and renders them as a JSON snapshot string. registerCallbacks fills the map
 * through refreshNetworks, then registers two MonitorNetworkCallback objects against the same
 * request. unregisterCallbacks unregisters them and clears the map and the current network. An
 * empty callbacks list marks the unregistered state, and runAndNotifyIfChanged checks it before
 * running an action. Changes are detected by comparing snapshot strings, so only differences that
 * reach the JSON trigger the listener.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Watches the device's networks (not VPNs) and tells its listener when the snapshot of them changed.
public final class NetworkMonitor {

    /**
     * Every field is typed Object; each use casts it to the type the constructor stored.
     */
    public final Object connectivityManager;
    /**
     * Holds an empty list while unregistered and a two-element list of callbacks after
     * registerCallbacks. It is read and replaced only while holding lock.
     */
    public Object callbacks;
    public final Object handler;
    /**
     * Guards callbacks, networkInfos and currentNetwork. Java monitors are reentrant, so
     * snapshotJson can take this lock again inside runAndNotifyIfChanged on the same thread.
     */
    public final Object lock;
    public final Object request;
    public final Object listener;

    /**
     * Raw map from Network to NetworkMonitorInfo. refreshNetworks adds or overwrites entries, and
     * unregisterCallbacks empties it.
     */
    public final HashMap networkInfos;
    /**
     * Stays null until refreshNetworks finds the active network among the non-VPN networks;
     * unregisterCallbacks resets it to null.
     */
    public Object currentNetwork;

    public NetworkMonitor(Context context, Handler handler, Runnable listener) {
        this.handler = handler;
        this.listener = listener;
        // getSystemService(Class) needs API 23 or later.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        this.lock = new Object();
        this.networkInfos = new HashMap<>();
        this.callbacks = CollectionsKt.emptyList();
        // Matches networks that offer internet and are not VPNs. The same request object is passed
        // to both callback registrations.
        this.request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build();
    }

    // Runs the action and notifies the listener when the network snapshot changed
    public static final void runAndNotifyIfChanged(NetworkMonitor monitor, Runnable action) {
        String before;
        String after;
        synchronized (monitor.lock) {
            // When not registered, the action is skipped entirely and the listener is not called.
            if (((List) monitor.callbacks).isEmpty()) {
                return;
            }
            // Both snapshots and the action run under the lock, so no other locked update can slip
            // between them and be taken as caused by the action.
            before = monitor.snapshotJson();
            action.run();
            after = monitor.snapshotJson();
        }
        // The listener runs after the lock is released. Example: if the action stores a network
        // whose link has no interface name, networkToJson returns null for it, the two strings
        // match and no notification is sent.
        if (!before.equals(after)) {
            ((Runnable) monitor.listener).run();
        }
    }

    /**
     * Adds or replaces entries for every network that is not a VPN. Entries are
     * never removed here. registerCallbacks calls this while holding lock.
     */
    public void refreshNetworks() {
        ConnectivityManager manager = (ConnectivityManager) this.connectivityManager;
        // May be null; in that case currentNetwork keeps the value it already had.
        Network activeNetwork = manager.getActiveNetwork();

        Network[] allNetworks = manager.getAllNetworks();
        allNetworks.getClass();

        for (Network network : allNetworks) {
            // Capabilities are null when a network disappeared after getAllNetworks; such networks
            // are skipped just like VPNs.
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                LinkProperties linkProperties = manager.getLinkProperties(network);
                NetworkMonitorInfo info = new NetworkMonitorInfo(
                        capabilities,
                        linkProperties,
                        NetworkMonitorInfo.extraAddresses(linkProperties)
                );
                // put replaces any existing entry for the same Network, so a repeated refresh
                // updates the info instead of adding a second entry.
                this.networkInfos.put(network, info);
                // currentNetwork is only assigned here and never cleared. An active VPN, or no
                // active network, leaves the previous value in place.
                if (Intrinsics.areEqual(network, activeNetwork)) {
                    this.currentNetwork = network;
                }
            }
        }
    }

    /**
     * Builds {kind, name, addresses, dns} for one known network. It returns null when the network
     * has no stored info, no link properties, no interface name or no capabilities, or when
     * networkKind yields null. It takes no lock itself; both callers already hold lock.
     */
    public final JSONObject networkToJson(Network network) throws JSONException {
        NetworkMonitorInfo info = (NetworkMonitorInfo) this.networkInfos.get(network);
        if (info != null) {
            android.net.LinkProperties rawLinkProps = info.linkProperties;
            if (rawLinkProps != null) {
                String interfaceName = rawLinkProps.getInterfaceName();
                if (interfaceName != null) {
                    android.net.NetworkCapabilities capabilities = info.capabilities;
                    if (capabilities != null) {
                        String kind = NetworkMonitorInfo.networkKind(capabilities);
                        if (kind != null) {
                            // Create JSON object: {"kind": ..., "name": ...}
                            JSONObject json = new JSONObject()
                                .put("kind", kind)
                                .put("name", interfaceName);

                            // Host addresses of the link, skipping those without one
                            Iterable rawAddresses = rawLinkProps.getLinkAddresses();
                            rawAddresses.getClass();

                            ArrayList addressList = new ArrayList();
                            Iterator iterator = rawAddresses.iterator();
                            while (iterator.hasNext()) {
                                Object item = iterator.next();
                                android.net.LinkAddress linkAddr = (android.net.LinkAddress) item;
                                String hostAddress = linkAddr.getAddress().getHostAddress();
                                if (hostAddress != null) {
                                    addressList.add(hostAddress);
                                }
                            }

                            // Plus the extra addresses of the network
                            Collection extraAddresses = info.extraAddresses;
                            extraAddresses.getClass();

                            // Link host addresses come first and the extra addresses after them,
                            // each keeping its source's iteration order. The capacity is the exact
                            // total.
                            int listSize = addressList.size();
                            int capacity = extraAddresses.size() + listSize;

                            ArrayList finalAddresses = new ArrayList(capacity);
                            finalAddresses.addAll(addressList);
                            finalAddresses.addAll(extraAddresses);

                            json.put("addresses", new JSONArray(finalAddresses));

                            // Host addresses of the DNS servers
                            Iterable dnsServers = rawLinkProps.getDnsServers();

                            // DNS servers keep the order LinkProperties reports them in, and
                            // entries whose host address is null are dropped.
                            ArrayList dnsList = new ArrayList();
                            Iterator dnsIterator = dnsServers.iterator();
                            while (dnsIterator.hasNext()) {
                                Object dnsItem = dnsIterator.next();
                                java.net.InetAddress inetAddr = (java.net.InetAddress) dnsItem;
                                String hostAddr = inetAddr.getHostAddress();
                                if (hostAddr != null) {
                                    dnsList.add(hostAddr);
                                }
                            }

                            JSONArray dnsArray = new JSONArray(dnsList);
                            return json.put("dns", dnsArray);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the kind of the current network, read under lock. The result is null when there is
     * no current network, when it has no stored info or capabilities, or when networkKind yields
     * null.
     */
    public final String currentKind() {
        Object readLock = this.lock;
        String result = null;
        synchronized (readLock) {
            Network current = (Network) this.currentNetwork;
            if (current != null) {
                NetworkMonitorInfo info = (NetworkMonitorInfo) this.networkInfos.get(current);
                android.net.NetworkCapabilities capabilities = null;

                if (info != null) {
                    capabilities = info.capabilities;
                }

                if (capabilities != null) {
                    result = NetworkMonitorInfo.networkKind(capabilities);
                }

            }

        }
        return result;

    }

    /**
     * Calling this again while callbacks are stored does nothing. The map and current network are
     * populated before either callback is registered.
     */
    public final void registerCallbacks() {
        Object lock = this.lock;

        synchronized (lock) {
            // Return early if the callbacks are already registered
            if (!((List)this.callbacks).isEmpty()) {
                return;
            }

            // Refresh network state
            refreshNetworks();

            // Create callbacks
            MonitorNetworkCallback allCallback = new MonitorNetworkCallback((NetworkMonitor) this, false);
            // The second callback is built with true and is the one used for the best-matching or
            // requested network below.
            MonitorNetworkCallback bestMatchingCallback = new MonitorNetworkCallback((NetworkMonitor) this, true);

            // Keep both callbacks so they can be unregistered later
            MonitorNetworkCallback[] callbackArray = new MonitorNetworkCallback[] {allCallback, bestMatchingCallback};
            this.callbacks = Arrays.asList(callbackArray);

            // Register callbacks
            ConnectivityManager connectivityManager = (ConnectivityManager) this.connectivityManager;
            // Receives events for every network that matches request, on the given handler's
            // thread.
            connectivityManager.registerNetworkCallback(
                    (NetworkRequest)this.request,
                    allCallback,
                    (Handler)this.handler);

            // registerBestMatchingNetworkCallback exists from API 31. Older releases use
            // requestNetwork instead, which also asks the system to bring up a matching network.
            if (Build.VERSION.SDK_INT >= 31) {
                connectivityManager.registerBestMatchingNetworkCallback(
                        (NetworkRequest)this.request,
                        bestMatchingCallback,
                        (Handler)this.handler);
            } else {
                connectivityManager.requestNetwork(
                        (NetworkRequest)this.request,
                        bestMatchingCallback,
                        (Handler)this.handler);
            }
        }
    }

    /**
     * Produces a string such as {"current":{...},"all":[...],"privateDns":"off"}. Networks for
     * which networkToJson returns null are left out of "all".
     */
    public final String snapshotJson() {
        try {
            String snapshot;

            Object lock = this.lock;
            synchronized (lock) {
                Network current = (Network)this.currentNetwork;
                Object currentJson;

                // When currentJson stays null, JSONObject.NULL is written below, because put with
                // a plain null would remove the key instead of storing null.
                if (current != null) {
                    currentJson = networkToJson(current);
                } else {
                    currentJson = null;
                }

                // Collect the JSON of every known network
                Iterable networks = this.networkInfos.keySet();
                networks.getClass();

                ArrayList jsonList = new ArrayList();
                Iterator iterator = networks.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    Network network = (Network) item;
                    JSONObject jsonObj = networkToJson(network);
                    if (jsonObj != null) {
                        jsonList.add(jsonObj);
                    }
                }

                // Create the JSON object: {"current": ..., "all": [...], "privateDns": "..."}
                JSONObject json = new JSONObject()
                        .put("current", currentJson == null ? JSONObject.NULL : currentJson)
                        .put("all", new JSONArray(jsonList));

                // Get private DNS status
                String privateDnsStatus = "";
                // privateDns stays an empty string when there is no current network or it has no
                // stored link properties.
                Network currentNet = (Network)this.currentNetwork;

                if (currentNet != null) {
                    NetworkMonitorInfo netInfo = (NetworkMonitorInfo) this.networkInfos.get(currentNet);
                    android.net.LinkProperties rawLinkProps = null;
                    if (netInfo != null) {
                        rawLinkProps = netInfo.linkProperties;
                    }

                    if (rawLinkProps != null) {
                        android.net.LinkProperties linkProperties = rawLinkProps;
                        // isPrivateDnsActive and getPrivateDnsServerName need API 28, so older
                        // releases report an empty string.
                        if (Build.VERSION.SDK_INT < 28) {
                            privateDnsStatus = "";
                        } else if (!linkProperties.isPrivateDnsActive()) {
                            privateDnsStatus = "off";
                        } else {
                            String serverName = linkProperties.getPrivateDnsServerName();
                            // A configured server name means strict mode, reported as "strict"
                            // followed by the name. Private DNS that is active without a name is
                            // reported as opportunistic.
                            if (serverName != null && serverName.length() != 0) {
                                privateDnsStatus = "strict " + serverName;
                            } else {
                                privateDnsStatus = "opportunistic";
                            }
                        }
                    }
                }

                json.put("privateDns", privateDnsStatus);
                snapshot = json.toString();

            }

            return snapshot;
        } catch (Throwable throwable) {
            // Rethrows the JSONException, or any other throwable, unchanged. The throw keyword
            // only satisfies the compiler, since rethrowUnchecked never returns normally.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Swaps in the empty list first, so runAndNotifyIfChanged then treats the monitor as
     * unregistered. Failures from unregisterNetworkCallback, such as for a callback that was never
     * registered, are swallowed so the remaining callbacks are still unregistered and the state is
     * still cleared.
     */
    public final void unregisterCallbacks() {
        Object lock = this.lock;

        synchronized (lock) {
            Iterable callbackList = (Iterable)this.callbacks;
            this.callbacks = CollectionsKt.emptyList();

            // Unregister each callback
            Iterator iterator = callbackList.iterator();
            while (iterator.hasNext()) {
                Object nextItem = iterator.next();
                android.net.ConnectivityManager.NetworkCallback callback =
                        (android.net.ConnectivityManager.NetworkCallback) nextItem;
                try {
                    ((ConnectivityManager) connectivityManager).unregisterNetworkCallback(callback);
                } catch (Throwable throwable) {
                    // ignored
                }
            }

            this.networkInfos.clear();

            this.currentNetwork = null;
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        // The cast to T is erased at runtime, so t is thrown as is while the signature declares no
        // checked exception.
        throw (T) t;
    }
}
