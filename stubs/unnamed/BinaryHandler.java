// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler: what the messenger hands one channel's bytes to.
package unnamed;

import java.nio.ByteBuffer;

/** Takes one message of its channel; the answer goes back through reply (null: no answer). */
public interface BinaryHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
}
