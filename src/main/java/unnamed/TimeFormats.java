// How the diagnostic report writes a flag that may be unknown and the time of a process exit.
package unnamed;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class TimeFormats {
    /** Local date and time to the second, for Instants. */
    public static final DateTimeFormatter formatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private TimeFormats() {
    }

    /** "on", "off", or "unknown" when the service could not tell. */
    public static String formatBoolean(Boolean value) {
        return value == null ? "unknown" : value ? "on" : "off";
    }
}
