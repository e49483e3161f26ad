// Stand-in for Flutter's BasicMessageChannel.MessageHandler: the app's handler of one channel's decoded messages.
package unnamed;

/**
 * The reply is the embedding's channel reply, which the tree holds as PluginBridge kind 5: its
 * reply(value) encodes the value and sends it back.
 */
public interface MessageHandler {
    void invoke(Object message, PluginBridge reply);
}
