/*
 * Holds one buffered entry's index, value and continuation, so that cancel can remove that entry
 * from the owner's ring buffer while holding the owner's lock.
 */
package unnamed;

/*
 * Removes a queued entry from the owner's ring buffer if it is still there.
 */
public final class SlotCanceller implements CancelHandle {

    public final SharedBuffer owner;

    public final long index;

    public final Object value;

    public final PendingContinuation cont;

    public SlotCanceller(SharedBuffer owner, long index, Object value, PendingContinuation continuation) {
        this.owner = owner;
        this.index = index;
        this.value = value;
        this.cont = continuation;
    }

    @Override
    public final void cancel() {
        SharedBuffer owner = this.owner;
        synchronized (owner) {
            // An index below getHead() is outside the live range, so it is left alone.
            if (this.index >= owner.getHead()) {
                Object[] buffer = owner.buffer;
                long index = this.index;
                // The index is masked with length minus one, which needs a power-of-two length:
                // index 10 in 8 slots maps to slot 2. The slot is cleared only while it still
                // holds this canceller.
                if (buffer[(int) index & buffer.length - 1] == this) {
                    Features.clear(buffer, index, Features.EMPTY);
                    owner.compact();
                }
            }
        }
    }
}
