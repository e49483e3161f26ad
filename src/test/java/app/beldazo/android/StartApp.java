package app.beldazo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppApiSetup;
import unnamed.PayloadCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches MainActivity through the manifest's launcher intent in its
 * host (Robolectric, with the stand-ins of stubs/), then sends one call on the engine's messenger
 * as the Dart side would (-Dchannel, -Dargs as a JSON list) and prints the decoded reply.
 * Surefire runs it only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public final class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String channel = System.getProperty("channel", "dev.flutter.pigeon.vpn_app.AppApi.timeZone");
        Object args = fromJson(new JSONArray(System.getProperty("args", "[]")));
        PayloadCodec codec = AppApiSetup.getCodec();
        Object[] reply = new Object[1];
        activity.flutterEngine.dart.send(channel, codec.encode(args),
                bytes -> reply[0] = bytes == null ? "(no handler: empty reply)" : codec.decode(bytes));
        long end = System.currentTimeMillis() + 30_000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(channel + " -> " + reply[0]);
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        if (json instanceof JSONObject object) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
