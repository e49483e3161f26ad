// A Pigeon data class of the API file that ValueCodec kind 1 serves (tag 129); no Android code here makes or reads one.
package unnamed;

import java.util.Map;

public final class ConfigBundle {
    public final boolean enabled;
    public final boolean verbose;
    public final Map extras;

    public ConfigBundle(boolean enabled, boolean verbose, Map extras) {
        this.enabled = enabled;
        this.verbose = verbose;
        this.extras = extras;
    }
}
