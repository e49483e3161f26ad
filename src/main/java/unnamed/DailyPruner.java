// What SwitchFunction mode 3 prunes a Preferences store by: the day string entries are stamped with and the key of the number kept.
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DailyPruner {
    public static final PreferencesKey COUNT_KEY = new PreferencesKey("count");

    /** The UTC calendar day of millis, such as "2024-05-31". */
    public static String dayString(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
