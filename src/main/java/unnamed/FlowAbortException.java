/*
 * A cancellation used to stop a flow once no more elements are needed, carrying the flow's action
 * in a transient field.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {
    public final transient Object flow;

    public FlowAbortException(Object action) {
        super("Flow was aborted, no more elements needed");
        flow = action;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // An empty trace means throwing this exception never walks the stack.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
