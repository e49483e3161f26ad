// The VPN API's traffic answer: bytes up and down, each link's health, the chain's choices, and whether xray counted them (Pigeon data class, ValueCodec kind 3 tag 153).
package unnamed;

import java.util.Map;

public final class TunnelStats {
    public final long bytesUp;
    public final long bytesDown;
    public final Map<String, LinkHealth> links;
    public final Map<String, String> chain;
    public final boolean live;

    public TunnelStats(long bytesUp, long bytesDown, Map<String, LinkHealth> links, Map<String, String> chain, boolean live) {
        this.bytesUp = bytesUp;
        this.bytesDown = bytesDown;
        this.links = links;
        this.chain = chain;
        this.live = live;
    }
}
