// The tunnel plan as the VPN API sends it: its hosts (Bundle2) and the time it was made, in seconds (Pigeon data class, ValueCodec kind 3 tag 158).
package unnamed;

import java.util.List;

public final class Weighted {
    public final List values;
    public final double weight;

    public Weighted(List values, double weight) {
        this.values = values;
        this.weight = weight;
    }
}
