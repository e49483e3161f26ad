/*
 * Implements the CoroutineUtils field-update hooks with plain field access. Each compare-and-set
 * locks the FutureState instance and compares the field by reference identity with the expected
 * value; on a match it stores the new value and returns true. The two waiter setters write without
 * locking.
 */
package unnamed;

public final class FieldUpdaterHelper extends CoroutineUtils {
    @Override
    public final boolean casListeners(FutureState instance, ListenerNode update) {
        // The caller's update argument is the value being compared, and a match stores SENTINEL.
        ListenerNode empty = ListenerNode.SENTINEL;
        synchronized (instance) {
            if (instance.listeners == update) {
                instance.listeners = empty;
                return true;
            }
            return false;
        }
    }

    @Override
    public final void setWaiterNext(WaiterNode waiter, WaiterNode next) {
        waiter.next = next;
    }

    @Override
    public final void setWaiterThread(WaiterNode waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public final boolean casWaiters(FutureState instance, WaiterNode update, WaiterNode empty) {
        synchronized (instance) {
            if (instance.waiters == update) {
                instance.waiters = empty;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean casValue(FutureState instance, Object update, Object empty) {
        synchronized (instance) {
            if (instance.value == update) {
                instance.value = empty;
                return true;
            }
            return false;
        }
    }
}
