/*
 * Performs the atomic field writes and compare-and-set operations used by the queue base class,
 * through reflection-based field updaters that the caller supplies. Node links and threads are
 * written with lazySet, an ordered write that does not force immediate visibility to other
 * threads. The state, listener and prev fields are changed with compare-and-set loops. Each loop
 * returns true on success and false only after it sees that the field no longer holds the expected
 * value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class Updaters extends QueueBase {
    /**
     * Every updater must target the field of the class that the matching method passes in; a wrong
     * target makes the updater throw at call time.
     */
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater prevUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;

    public Updaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater prevUpdater, AtomicReferenceFieldUpdater stateUpdater,
            AtomicReferenceFieldUpdater listenersUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.prevUpdater = prevUpdater;
        this.stateUpdater = stateUpdater;
        this.listenersUpdater = listenersUpdater;
    }

    @Override
    public final void setNext(Node node, Node next) {
        // lazySet suits writes that a later volatile or CAS operation publishes to other threads.
        nextUpdater.lazySet(node, next);
    }

    @Override
    public final void setThread(Node node, Thread newValue) {
        threadUpdater.lazySet(node, newValue);
    }

    /**
     * The new value is always State.EMPTY; the caller only chooses which value must be present for
     * the swap to happen.
     */
    @Override
    public final boolean casState(Owner owner, State expected) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.stateUpdater;
            if (updater.compareAndSet(owner, expected, State.EMPTY)) {
                return true;
            }
        } while (updater.get(owner) == expected);
        return false;
    }

    @Override
    public final boolean casListeners(Owner owner, Object expected, Object update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = listenersUpdater;
            if (updater.compareAndSet(owner, expected, update)) {
                return true;
            }
        } while (updater.get(owner) == expected);
        return false;
    }

    @Override
    public final boolean casPrev(Owner owner, Node expected, Node update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.prevUpdater;
            if (updater.compareAndSet(owner, expected, update)) {
                return true;
            }
        } while (updater.get(owner) == expected);
        return false;
    }
}
