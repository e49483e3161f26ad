// The notification channels of push messages; a message names its channel by id.
package unnamed;

import android.app.NotificationManager;

import app.beldazo.android.R;

public enum PushChannel {
    /**
     * SUPPORT is the only channel with high importance. The other three use the default.
     */
    SUPPORT("support", R.string.push_channel_support, NotificationManager.IMPORTANCE_HIGH),
    ACCOUNT("account", R.string.push_channel_account, NotificationManager.IMPORTANCE_DEFAULT),
    NEWS("news", R.string.push_channel_news, NotificationManager.IMPORTANCE_DEFAULT),
    GENERAL("general", R.string.push_channel_general, NotificationManager.IMPORTANCE_DEFAULT);

    /**
     * The id that a push message uses to name its channel.
     */
    public final String id;
    /**
     * A string resource, resolved to the name shown for the channel.
     */
    public final int nameRes;
    public final int importance;

    PushChannel(String id, int nameRes, int importance) {
        this.id = id;
        this.nameRes = nameRes;
        this.importance = importance;
    }
}
