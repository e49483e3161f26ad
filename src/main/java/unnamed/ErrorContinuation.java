/*
 * Holds the state of a suspended call to SuspendRunner.execute: its result, its label and its
 * error.
 */
package unnamed;

public final class ErrorContinuation extends Continuation {
    public Object result;
    public int label;
    public Throwable error;

    public ErrorContinuation(BaseContinuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this call as a resume before execute is re-entered.
        this.label |= Integer.MIN_VALUE;
        return SuspendRunner.execute(null, null, null, this);
    }
}
