/*
 * Holds the DEFAULT_FLAGS constant, set to zero in the static initializer.
 */
package unnamed;

import java.util.HashMap;

public abstract class LookupCaches {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new HashMap();
        new HashMap();
    }
}
