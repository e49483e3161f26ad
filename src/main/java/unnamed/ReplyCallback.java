// The answer callback of a message sent to Dart on a Channel (Flutter's BasicMessageChannel.Reply): gets the decoded reply.
package unnamed;

public interface ReplyCallback {
    void onReply(Object reply);
}
