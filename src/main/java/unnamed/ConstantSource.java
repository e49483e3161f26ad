/*
 * Implements DelegateHolder by handing back the Delegate given at construction, while reporting
 * itself as not complete.
 */
package unnamed;

public final class ConstantSource implements DelegateHolder {
    public final Delegate delegate;

    public ConstantSource(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override // unnamed.DelegateHolder
    public final boolean isComplete() {
        // Fixed at false, so callers checking completion never see this holder as done, whatever
        // the delegate does.
        return false;
    }

    @Override // unnamed.DelegateHolder
    public final Delegate getDelegate() {
        return this.delegate;
    }
}
