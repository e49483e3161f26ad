// The notification a push message carries.
package unnamed;

public final class PushNotification {
    public final String tag;
    public final String title;
    public final String body;
    public final String channelId;

    public PushNotification(NotificationParams params) {
        tag = params.getString("tag");
        title = params.getString("title");
        body = params.getString("body");
        // android_channel_id is the key whose value names the message's channel by its id.
        channelId = params.getString("android_channel_id");
    }
}
