package app.beldazo.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Dart dart = new Dart();
        String channel = System.getProperty("channel", "dev.flutter.pigeon.vpn_app.AppApi.timeZone");
        @SuppressWarnings("unchecked")
        List<Object> args = (List<Object>) fromJson(new JSONArray(System.getProperty("args", "[]")));
        System.out.println(channel + " -> " + dart.send(channel, args));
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
