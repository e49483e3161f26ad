// Version-specific calls of BobVpnService: the Builder on API 29+, startForeground with its type on API 34+.
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

public final class VpnCompat {
    /** The VPN itself costs nothing: apps see the underlying network's metered state. */
    public static void configureBuilder(VpnService.Builder builder) {
        builder.setMetered(false);
    }

    /** The type must match the service's android:foregroundServiceType in the manifest. */
    public static void startForegroundApi34(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }

    private VpnCompat() {
    }
}
