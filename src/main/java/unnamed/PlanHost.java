// One host of the tunnel plan with its transports, as the VPN API sends it (Pigeon data class, ValueCodec kind 3 tag 157).
package unnamed;

import java.util.List;

public final class PlanHost {
    public final String name;
    public final List transports;

    public PlanHost(String name, List transports) {
        this.name = name;
        this.transports = transports;
    }
}
