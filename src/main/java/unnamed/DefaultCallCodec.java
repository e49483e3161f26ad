// Flutter's JSONMethodCodec for the engine's own method channels: a call is {"method", "args"}, an answer a JSON array envelope.
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultCallCodec {
    public static final DefaultCallCodec INSTANCE = new DefaultCallCodec();

    /** The call as the tree holds one: a PluginBridge with the method name in primary and the arguments in secondary. */
    public PluginBridge decodeCall(ByteBuffer message) {
        try {
            JSONObject call = new JSONObject(StandardCharsets.UTF_8.decode(message).toString());
            Object args = call.opt("args");
            return new PluginBridge(0, JSONObject.NULL.equals(args) ? null : args, call.getString("method"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /** [result]. */
    public ByteBuffer encodeSuccess(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    /** [code, message, details]. */
    public ByteBuffer encodeError(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    /** A handler that threw: ["error", message, null, stack trace]. */
    public ByteBuffer encodeError(String message, String stackTrace) {
        return encode(new JSONArray().put("error").put(JSONObject.wrap(message)).put(JSONObject.NULL).put(stackTrace));
    }

    // Left at the end of the data, as the messenger reads a message.
    private static ByteBuffer encode(JSONArray envelope) {
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocateDirect(bytes.length).put(bytes);
    }
}
