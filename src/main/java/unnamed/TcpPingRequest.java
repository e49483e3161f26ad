// The VPN API's tcpPing request: the targets, tries per target and the timeout in ms (Pigeon data class, ValueCodec kind 3 tag 155).
package unnamed;

import java.util.List;

public final class TcpPingRequest {
    public final List<PingTarget> targets;
    public final long tries;
    public final long timeoutMs;

    public TcpPingRequest(List<PingTarget> targets, long tries, long timeoutMs) {
        this.targets = targets;
        this.tries = tries;
        this.timeoutMs = timeoutMs;
    }
}
