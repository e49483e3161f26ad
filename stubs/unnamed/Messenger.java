// Stand-in for the Flutter engine's binary messenger (BinaryMessenger, the engine's DartExecutor); the tree also calls it zk.
package unnamed;

import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One end of the engine's platform channels: the app's end (FlutterEngine.dartExecutor) or the
 * Dart end (FlutterEngine.dart), where a test or the start command plays Dart. Each end holds a
 * handler per channel name; send hands the bytes to the other end's handler, and the reply bytes
 * come back through FlutterJNI, as in the engine.
 */
public final class Messenger {
    public final FlutterJNI jni;
    public final Map<String, BinaryHandler> handlers = new ConcurrentHashMap<>();
    public Messenger peer;

    public Messenger(FlutterJNI jni) {
        this.jni = jni;
    }

    /** A null handler unregisters the channel. */
    public void setMessageHandler(String channel, BinaryHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends the bytes before the message's position, as the engine reads a message. */
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        peer.receive(channel, FlutterJNI.copy(message, message == null ? 0 : message.position()), jni.expectResponse(callback));
    }

    // As the engine's DartMessenger: a channel without a handler, or a handler that throws, gets an
    // empty reply, so the sender never waits for nothing.
    private void receive(String channel, ByteBuffer message, int responseId) {
        BinaryHandler handler = handlers.get(channel);
        if (handler == null) {
            jni.invokePlatformMessageEmptyResponseCallback(responseId);
            return;
        }
        try {
            handler.onMessage(message, new PlatformMessageReply(jni, responseId));
        } catch (Exception e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            jni.invokePlatformMessageEmptyResponseCallback(responseId);
        }
    }
}
