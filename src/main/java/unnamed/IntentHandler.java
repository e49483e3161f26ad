// Takes the intents MainActivity is started with: a tapped push notification brings its message's data.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class IntentHandler implements Transformer {
    /** A continuation waiting for the permission request 2831; MainActivity resumes and clears it. */
    public Object pendingPermission;
    /** The data of the last tapped push message (BobMessagingService's extras), for the app's UI; null before any. */
    public volatile Map<String, String> pushData;

    /** The intent that started the activity is handled at once; later ones come through onNewIntent. */
    public IntentHandler(Activity activity) {
        handle(activity.getIntent());
        // The registered listener of support messages and reminders (BobMessagingService reads StateHolder.pushListener).
        StateHolder.pushListener.set(this);
    }

    public void handle(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || !"1".equals(extras.getString("app.beldazo.android.push"))) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("app.beldazo.android.push")) {
                data.put(key, (String) value);
            }
        }
        pushData = data;
        // Taken once: a recreated activity gets the same intent again.
        intent.removeExtra("app.beldazo.android.push");
    }

    /** A support message or reminder that came while the app lives: its type becomes the push data for the UI. */
    @Override
    public Object apply(Object type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", (String) type);
        pushData = data;
        return kotlin.Unit.INSTANCE;
    }
}
