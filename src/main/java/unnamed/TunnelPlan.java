// The tunnel plan as the VPN API sends it: its hosts (PlanHost) and the time it was made, in seconds (Pigeon data class, ValueCodec kind 3 tag 158).
package unnamed;

import java.util.List;

public final class TunnelPlan {
    public final List hosts;
    public final double atSeconds;

    public TunnelPlan(List hosts, double atSeconds) {
        this.hosts = hosts;
        this.atSeconds = atSeconds;
    }
}
