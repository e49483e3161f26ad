/*
 * Extends ResultState with the same cause and handled flag, and adds an int field, _resumed, that
 * RESUMED reads and updates atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumedFailure extends ResultState {
    public static final AtomicIntegerFieldUpdater RESUMED = AtomicIntegerFieldUpdater.newUpdater(ResumedFailure.class,
            "_resumed$volatile");
    private volatile int _resumed$volatile;

    public ResumedFailure(Throwable cause, boolean handled) {
        super(cause, handled);
    }
}
