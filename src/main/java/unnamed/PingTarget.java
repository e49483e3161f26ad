// One target of a VPN API tcpPing: host, port, and whether to end with a reset (Pigeon data class, ValueCodec kind 3 tag 154).
package unnamed;

public final class PingTarget {
    public final String host;
    public final long port;
    public final boolean rst;

    public PingTarget(String host, long port, boolean rst) {
        this.host = host;
        this.port = port;
        this.rst = rst;
    }
}
