// Records why an automatic start (boot, update, restart, reconnect) did not bring the tunnel back.
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The diagnostics report prints "not_brought_back", for example "2024-05-01 08:00:00 (boot): another app's VPN is on". */
public final class NotBroughtBackReporter {
    public static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void reportNotBroughtBack(PrefStore store, String origin, String reason) {
        store.put("not_brought_back", LocalDateTime.now().format(TIMESTAMP_FORMAT) + " (" + origin + "): " + reason);
    }

    private NotBroughtBackReporter() {
    }
}
