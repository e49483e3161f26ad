/*
 * Continuation frame for EmittingFlow.collect: on resume it stores the result, marks itself as
 * resumed through the sign bit of stateBits and re-enters collect with this frame. It then always
 * reports itself as suspended, whatever collect returned.
 */
package unnamed;

public final class SuspendStateMachine extends SuspendFrame {
    public EmittingFlow owner;
    public SuspendAction collector;
    public StateSaver saver;
    public CallHandle pendingCall;
    public Object lastValue;
    public int stateBits;
    public final EmittingFlow host;

    public SuspendStateMachine(EmittingFlow newOwner, BaseContinuation continuation) {
        super(continuation);
        host = newOwner;
    }

    @Override
    public final Object resumeWith(Object result) {
        this.lastValue = result;
        stateBits |= Integer.MIN_VALUE;

        EmittingFlow.collect(host, null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
