// One host of the tunnel plan with its transports, as the VPN API sends it (Pigeon data class, ValueCodec kind 3 tag 157).
package unnamed;

import java.util.List;

public final class Bundle2 {
    public final String name;
    public final List items;

    public Bundle2(String name, List items) {
        this.name = name;
        this.items = items;
    }
}
