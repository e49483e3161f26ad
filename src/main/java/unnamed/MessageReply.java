// Where a Channel message handler sends its answer back to Dart (Flutter's BasicMessageChannel.Reply); PluginBridge kind 5 is one.
package unnamed;

public interface MessageReply {
    void reply(Object reply);
}
