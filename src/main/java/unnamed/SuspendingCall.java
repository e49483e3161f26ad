/*
 * Continuation frame that, when resumed, stores the value, flags the resumption in the sign bit
 * and re-enters runWithTimeout with itself, returning that result.
 */
package unnamed;

import java.io.IOException;

public final class SuspendingCall extends SuspendFrame {
    public Object argument;
    public int flags;
    public final PluginBridge function;

    public SuspendingCall(PluginBridge function, SuspendFrame completion) {
        super(completion);
        this.function = function;
    }

    @Override
    public final Object resumeWith(Object argument) throws IOException, ApiStatusException {
        this.argument = argument;
        flags |= Integer.MIN_VALUE;

        return function.runWithTimeout(null, this);
    }
}
