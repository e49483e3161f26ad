/*
 * Looks up the system NotificationManager once from the given context, using the service name
 * equal to Context.NOTIFICATION_SERVICE.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHelper {
    public final NotificationManager notificationManager;

    static {
        new HashSet<>();
    }

    public NotificationHelper(Context application) {
        this.notificationManager = (NotificationManager) application.getSystemService("notification");
    }
}
