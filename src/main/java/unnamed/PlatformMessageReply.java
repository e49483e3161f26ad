/*
 * Sends at most one reply, identified by replyId, to a Flutter platform message; a second reply
 * throws IllegalStateException.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlatformMessageReply implements BinaryReply {

    public final AtomicBoolean replied = new AtomicBoolean(false);

    public final FlutterJNI jni;

    public final int replyId;

    public PlatformMessageReply(FlutterJNI flutterJNI, int n) {
        this.jni = flutterJNI;
        this.replyId = n;
    }

    @Override
    public final void reply(ByteBuffer byteBuffer) {
        // getAndSet checks and sets the flag in one atomic step, so of two concurrent callers only
        // one replies.
        if (!this.replied.getAndSet(true)) {
            int n = this.replyId;
            FlutterJNI flutterJNI = this.jni;
            // A null buffer sends the empty response; otherwise the buffer is passed with its
            // current position.
            if (byteBuffer == null) {
                flutterJNI.invokePlatformMessageEmptyResponseCallback(n);
            } else {
                flutterJNI.invokePlatformMessageResponseCallback(n, byteBuffer, byteBuffer.position());
            }
        } else {
            ThrowUtils.throwIllegalState("Reply already submitted");
        }
    }
}
