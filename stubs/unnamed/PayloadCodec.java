// Stand-in for Flutter's MessageCodec (io.flutter.plugin.common): turns a channel's message into bytes and back.
package unnamed;

import java.nio.ByteBuffer;

/** encodeMessage and decodeMessage of Flutter; null stays null both ways. */
public interface PayloadCodec {
    ByteBuffer encode(Object message);

    Object decode(ByteBuffer message);
}
