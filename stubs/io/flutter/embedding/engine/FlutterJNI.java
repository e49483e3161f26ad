// Stand-in for Flutter's FlutterJNI (the engine's native side): passes reply bytes back to the sender.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BinaryReply;

/** Replies awaited by a sender are kept by response id (0: the sender awaits none). */
public final class FlutterJNI {
    public final Map<Integer, BinaryReply> pendingResponses = new ConcurrentHashMap<>();
    public final AtomicInteger nextResponseId = new AtomicInteger(1);

    public int expectResponse(BinaryReply callback) {
        if (callback == null) {
            return 0;
        }
        int responseId = nextResponseId.getAndIncrement();
        pendingResponses.put(responseId, callback);
        return responseId;
    }

    public void invokePlatformMessageResponseCallback(int responseId, ByteBuffer message, int position) {
        BinaryReply callback = pendingResponses.remove(responseId);
        if (callback != null) {
            callback.reply(copy(message, position));
        }
    }

    public void invokePlatformMessageEmptyResponseCallback(int responseId) {
        BinaryReply callback = pendingResponses.remove(responseId);
        if (callback != null) {
            callback.reply(null);
        }
    }

    /** The first length bytes in a new direct buffer at position 0, as the engine hands a message on. */
    public static ByteBuffer copy(ByteBuffer message, int length) {
        if (message == null) {
            return null;
        }
        ByteBuffer bytes = message.duplicate();
        bytes.position(0).limit(length);
        ByteBuffer copy = ByteBuffer.allocateDirect(length).order(ByteOrder.nativeOrder());
        copy.put(bytes).rewind();
        return copy;
    }
}
