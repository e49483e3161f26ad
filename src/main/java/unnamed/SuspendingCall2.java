/*
 * Resumes MyTunnel.command: invokeSuspend stores the delivered result, sets the sign bit of label,
 * and calls command again with this continuation.
 */
package unnamed;

/*
 * Continuation of the suspending command call on MyTunnel.
 */
public final class SuspendingCall2 extends ContinuationBase {

    public Object result;

    public int label;

    public final MyTunnel owner;

    public SuspendingCall2(MyTunnel myTunnel, ContinuationBase continuation) {
        super(continuation);
        this.owner = myTunnel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a re-entry and leaves the lower label bits intact.
        this.label |= Integer.MIN_VALUE;
        return this.owner.command(null, this);
    }
}
