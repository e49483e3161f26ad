// Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common): a named channel on the messenger with its codec.
package unnamed;

import android.util.Log;

/**
 * Messages that arrive go through the embedding's incoming handler, which the tree holds as
 * PluginBridge kind 6 (it decodes with this channel's codec, calls the handler and encodes its
 * reply); send encodes a message for the other side and decodes its reply.
 */
public final class Channel {
    public final Messenger messenger;
    public final String name;
    public final PayloadCodec codec;

    /** taskQueue is Flutter's BinaryMessenger.TaskQueue; the tree passes null, so handlers run where the message arrives. */
    public Channel(Messenger messenger, String name, PayloadCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** A null handler unregisters the channel. */
    public void setHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new PluginBridge(6, this, handler));
    }

    public void send(Object message, ReplyCallback callback) {
        messenger.send(name, codec.encode(message), callback == null ? null : reply -> {
            try {
                callback.onReply(codec.decode(reply));
            } catch (RuntimeException e) {
                Log.e("BasicMessageChannel#" + name, "Failed to handle message reply", e);
            }
        });
    }
}
