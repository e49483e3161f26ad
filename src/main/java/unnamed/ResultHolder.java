/*
 * Pairs a type code with a value whose form depends on the constructor: type 1 holds a list of one
 * null, type 0 an ArrayList, and the third constructor takes any code with a ws array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class ResultHolder {
    public final int type;
    public final Object value;

    public ResultHolder() {
        this.type = 1;
        this.value = Collections.singletonList(null);
    }

    public ResultHolder(ArrayList list) {
        this.type = 0;
        this.value = list;
    }

    public ResultHolder(int type, ws[] items) {
        this.type = type;
        this.value = items;
    }
}
