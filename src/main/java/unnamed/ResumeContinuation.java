/*
 * Continuation frame that, when resumed, stores the incoming value and re-enters helper.invoke
 * with itself as the frame.
 */
package unnamed;

public final class ResumeContinuation extends SuspendFrame {
    public Object argument;
    public int flags;
    public final ResumeTarget helper;

    public ResumeContinuation(ResumeTarget helper, SuspendFrame completion) {
        super(completion);
        this.helper = helper;
    }

    @Override
    public final Object resumeWith(Object argument) {
        this.argument = argument;
        // Setting the sign bit of flags marks this frame as a resumption, so the invoked code can
        // tell a re-entry from a first call.
        flags |= Integer.MIN_VALUE;
        return helper.invoke(null, this);
    }
}
