// Stand-in for Flutter's BinaryMessenger.BinaryReply: takes the reply bytes of one message.
package unnamed;

import java.nio.ByteBuffer;

/** Called once with the reply's bytes, or null when there is no reply. */
public interface BinaryReply {
    void reply(ByteBuffer reply);
}
