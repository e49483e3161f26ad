/*
 * A handler node that hands cancellation over to a child task.
 */
package unnamed;

public final class CancellableRequest extends HandlerNode implements Cancellable {
    public final ChildTask delegate;

    public CancellableRequest(ChildTask delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean tryResumeWithException(Throwable cause) {
        // Cancels what cancellable() returns, passing on the cause and returning that call's
        // result.
        return cancellable().cancel(cause);
    }

    @Override
    public final boolean isCancellable() {
        return true;
    }

    @Override
    public final void cancelWith(Throwable cause) {
        // The cause is not used; the delegate is resumed with cancellable() instead.
        delegate.resumeCancelled(cancellable());
    }
}
