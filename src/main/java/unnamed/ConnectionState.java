/*
 * Mutable holder pairing a tunnel connection with its session; both fields start null.
 */
package unnamed;

public final class ConnectionState {

    public TunnelConnection connection;

    public TunnelSession session;
}
