/*
 * Holds one process-wide AtomicReference, initially null, reached through a static field.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class StateHolder {
    public static final AtomicReference pushListener = new AtomicReference(null);
}
