/*
 * A looper request that also serves as a coroutine frame and resumes a stored completion when it
 * finishes. It always reports itself as intercepted and exposes the completion as its caller frame
 * when the completion is a frame. It resumes the completion in two ways: through its intercepted
 * form when the request completes, or directly when it is resumed.
 */
package unnamed;

public class SuspendCallbackBase extends LooperRequest implements CoroutineFrame {
    public final Resumable completion;

    public SuspendCallbackBase(Resumable completion, CoroutineContextBase context) {
        super(context, true);
        this.completion = completion;
    }

    @Override
    public final boolean isIntercepted() {
        return true;
    }

    public void onCancellation() {}

    @Override
    public final CoroutineFrame getCallerFrame() {
        Resumable completion = this.completion;
        // Returns null when the completion is not a CoroutineFrame, which ends the frame chain at
        // this point.
        if (completion instanceof CoroutineFrame) {
            return (CoroutineFrame) completion;
        }
        return null;
    }

    @Override
    public void afterCompletion(Object state) {
        // Resumes through the intercepted completion in cancellable mode, with the state turned
        // back into a result first.
        MiscUtils.resumeCancellable(ResultUtils.intercepted(completion), ResultUtils.recoverResult(state));
    }

    @Override
    public void afterResume(Object state) {
        // Resumes the completion directly on the current thread, with no interception.
        completion.resumeWith(ResultUtils.recoverResult(state));
    }
}
