/*
 * Runs one of four actions, picked by mode, when l receives a throwable, and k reports true only
 * for mode 0. Mode 0 gets a cause from a y7 object and may publish it into a field of that
 * object's hf through a compare-and-set loop. Mode 1 calls b on an of target, and mode 2 forwards
 * the throwable to an sn target. Every other mode resumes a continuation with the job state read
 * from j().
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** Completion handler whose action depends on {@link #mode}. */
public final class CancelHandler extends yr {

    public final int mode;

    public final Object target;

    public CancelHandler(int n, Object object) {
        this.mode = n;
        this.target = object;
    }

    @Override
    public final boolean k() {
        switch (this.mode) {
            default: {
                return false;
            }
            case 0: {
                return true;
            }
            // Mode 2 leaves the switch and returns false, like every mode other than 0.
            case 2: 
        }
        return false;
    }

    @Override
    public final void l(Throwable th) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0: {
                y7 continuation = (y7) target;
                Throwable cause = continuation.q(j());
                // The hf field is touched only when w() is true; otherwise control goes straight
                // to m(cause).
                if (continuation.w()) {
                    hf dispatched = (hf) continuation.n;
                    AtomicReferenceFieldUpdater updater = hf.r;
                    // Hand the cause to a claimed slot, or clear the slot if it holds something else.
                    claim:
                    while (true) {
                        Object state = updater.get(dispatched);
                        nm claimed = tc.c;
                        // When gr.b matches the marker tc.c, the cause replaces the marker and l
                        // returns without calling m.
                        if (gr.b(state, claimed)) {
                            do {
                                if (updater.compareAndSet(dispatched, claimed, cause)) {
                                    return;
                                }
                            } while (updater.get(dispatched) == claimed);
                            continue;
                        }
                        // A throwable already in the field ends l with no further calls.
                        if (state instanceof Throwable) {
                            return;
                        }
                        do {
                            if (updater.compareAndSet(dispatched, state, null)) {
                                // Clearing any other value exits the loop and falls through to
                                // m(cause).
                                break claim;
                            }
                        } while (updater.get(dispatched) == state);
                    }
                }
                continuation.m(cause);
                // n() runs only when w() is false at this point.
                if (!continuation.w()) {
                    continuation.n();
                }
                return;
            }
            case 1:
                ((of) target).b();
                return;
            case 2: {
                ((sn) target).f(th);
                return;
            }
            default: {
                cs job = j();
                Object state = cs.k.get(job);
                // A w9 state resumes with its a field through tc.f, and any other state goes
                // through ce0.w.
                boolean failed = state instanceof w9;
                y7 continuation = (zr) target;
                if (failed) {
                    continuation.resumeWith(tc.f(((w9) state).a));
                } else {
                    continuation.resumeWith(ce0.w(state));
                }
                return;
            }
        }
    }
}
