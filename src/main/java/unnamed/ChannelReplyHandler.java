/*
 * Completes a coroutine continuation from a reply received on a named channel. Every index branch
 * runs the same logic. A list reply with more than one element is read as an error code, a message
 * and a detail, and the continuation resumes with a ServiceException failure. A list with at most
 * one element resumes it with Unit. Any other reply, null included, resumes it with a
 * channel-error failure that names the channel.
 */
package unnamed;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public final class ChannelReplyHandler implements ReplyCallback {
    public final int index;
    public final CancellableContinuation continuation;

    public final String channel;

    public ChannelReplyHandler(CancellableContinuation continuation, String channel, int index) {
        this.index = index;
        this.continuation = continuation;
        this.channel = channel;
    }

    @Override
    public final void onReply(Object obj) {
        switch (this.index) {
            case 0: {
                CancellableContinuation continuation = this.continuation;
                String channel = this.channel;
                Unit done = Unit.INSTANCE;
                if (obj instanceof List) {
                    List list = (List) obj;
                    // A list of two or more elements is an error reply, while an empty or
                    // single-element list means success.
                    if (list.size() > 1) {
                        Object codeValue = list.get(0);
                        // A null code throws a NullPointerException here, before the continuation
                        // is resumed.
                        codeValue.getClass();
                        String code = (String) codeValue;
                        Object messageValue = list.get(1);
                        messageValue.getClass();
                        // Example: the reply ["denied", "No access", "extra"] resumes with
                        // ServiceException("denied", "No access", "extra").
                        continuation.resumeWith(ResultKt.createFailure(new ServiceException(code, (String) messageValue, (String) list.get(2))));
                        return;
                    }
                    continuation.resumeWith(done);
                    return;
                }
                // A reply that is not a list is treated as a failed connection; for channel x the
                // message reads "Unable to establish connection on channel: 'x'.".
                String errorText = "Unable to establish connection on channel: '" + channel + "'.";
                // The fixed code channel-error and the empty detail set this failure apart from
                // errors the reply itself carries.
                continuation.resumeWith(ResultKt.createFailure(new ServiceException("channel-error", errorText, "")));
                return;
            }
            // Same handling as case 0.
            case 1: {
                CancellableContinuation continuation = this.continuation;
                String channel = this.channel;
                Unit done = Unit.INSTANCE;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        Object codeValue = list.get(0);
                        codeValue.getClass();
                        String code = (String) codeValue;
                        Object messageValue = list.get(1);
                        messageValue.getClass();
                        continuation.resumeWith(ResultKt.createFailure(new ServiceException(code, (String) messageValue, (String) list.get(2))));
                        return;
                    }
                    continuation.resumeWith(done);
                    return;
                }
                String errorText = "Unable to establish connection on channel: '" + channel + "'.";
                continuation.resumeWith(ResultKt.createFailure(new ServiceException("channel-error", errorText, "")));
                return;
            }
            // Same handling as case 0.
            case 2: {
                CancellableContinuation continuation = this.continuation;
                String channel = this.channel;
                Unit done = Unit.INSTANCE;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        Object codeValue = list.get(0);
                        codeValue.getClass();
                        String code = (String) codeValue;
                        Object messageValue = list.get(1);
                        messageValue.getClass();
                        continuation.resumeWith(ResultKt.createFailure(new ServiceException(code, (String) messageValue, (String) list.get(2))));
                        return;
                    }
                    continuation.resumeWith(done);
                    return;
                }
                String errorText = "Unable to establish connection on channel: '" + channel + "'.";
                continuation.resumeWith(ResultKt.createFailure(new ServiceException("channel-error", errorText, "")));
                return;
            }
            // Any index other than 0, 1 or 2 lands here, with the same handling as case 0.
            default: {
                CancellableContinuation continuation = this.continuation;
                String channel = this.channel;
                Unit done = Unit.INSTANCE;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        Object codeValue = list.get(0);
                        codeValue.getClass();
                        String code = (String) codeValue;
                        Object messageValue = list.get(1);
                        messageValue.getClass();
                        continuation.resumeWith(ResultKt.createFailure(new ServiceException(code, (String) messageValue, (String) list.get(2))));
                        return;
                    }
                    continuation.resumeWith(done);
                    return;
                }
                String errorText = "Unable to establish connection on channel: '" + channel + "'.";
                continuation.resumeWith(ResultKt.createFailure(new ServiceException("channel-error", errorText, "")));
                return;
            }
        }
    }
}
