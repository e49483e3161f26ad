// Robolectric shadow standing in for the device's VPN interface (the kernel's TUN): VpnService.Builder.establish() gives a pipe.
package shadows;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric 4.18.1 shadows only VpnService.prepare and protect(Socket); the real establish asks
 * the system's VPN service, which is not there, and the builder's String setters parse with
 * Android's InetAddress.parseNumericAddress, which the JVM lacks: here they parse the literal and go
 * on to the InetAddress setters. An app put on the disallowed list is looked up in the app's own
 * PackageManager (the system's package service is not there). As on a device, establish gives null while
 * the app is not consented to (Robolectric's prepare), else an interface with the builder's
 * settings: the app holds the read end of a pipe, the device end is where the phone's packets go in.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** Every interface established so far, by the descriptor number the app was given. */
    public static final Map<Integer, Tun> interfaces = new ConcurrentHashMap<>();

    @RealObject
    public VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return realBuilder.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return realBuilder.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return realBuilder.addDnsServer(numeric(address));
    }

    // The builder's check behind addDisallowedApplication: a package that is not installed throws NameNotFoundException.
    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        VpnService service = ReflectionHelpers.getField(realBuilder, "this$0");
        service.getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnService service = ReflectionHelpers.getField(realBuilder, "this$0");
        if (VpnService.prepare(service) != null) {
            return null;
        }
        VpnConfig config = ReflectionHelpers.getField(realBuilder, "mConfig");
        config.addresses = ReflectionHelpers.getField(realBuilder, "mAddresses");
        config.routes = ReflectionHelpers.getField(realBuilder, "mRoutes");
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        interfaces.put(pipe[0].getFd(), new Tun(config, pipe[0], pipe[1]));
        return pipe[0];
    }

    // Only a literal: an IPv6 address (it has a colon) or a dotted IPv4 one, so no name is looked up.
    private static InetAddress numeric(String address) {
        if (address.contains(":") || address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            try {
                return InetAddress.getByName(address);
            } catch (UnknownHostException e) {
                // Falls through to the error below.
            }
        }
        throw new IllegalArgumentException("Not a numeric address: " + address);
    }

    /** An established interface: its settings (session, mtu, addresses, routes, DNS, apps), the app's end and the device's end. */
    public static final class Tun {
        public final VpnConfig config;
        public final ParcelFileDescriptor app;
        public final ParcelFileDescriptor device;

        public Tun(VpnConfig config, ParcelFileDescriptor app, ParcelFileDescriptor device) {
            this.config = config;
            this.app = app;
            this.device = device;
        }
    }
}
