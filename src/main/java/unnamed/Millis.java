/*
 * Holds a mutable millisecond count; toString prints only the number.
 */
package unnamed;

import java.io.Serializable;

public final class Millis implements Serializable {
    public long millis;

    @Override
    public final String toString() {
        return String.valueOf(this.millis);
    }
}
