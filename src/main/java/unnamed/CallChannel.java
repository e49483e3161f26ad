// Flutter's MethodChannel for the engine's own channels (flutter/localization): a named channel whose calls go to one CallHandler.
package unnamed;

/**
 * Incoming calls go through the embedding's method-call handler, which the tree holds as a
 * PluginBridge of a kind other than 6: it decodes the call with this channel's codec and answers
 * through a CallResult.
 */
public final class CallChannel {
    public final Messenger messenger;
    public final String name;
    public final DefaultCallCodec codec;

    public CallChannel(Messenger messenger, String name, DefaultCallCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** A null handler unregisters the channel. */
    public void setHandler(CallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new PluginBridge(3, this, handler));
    }
}
