// Constants of the service's reconnect.
package unnamed;

public final class ReconnectDelays {
    /** The waits (ms) before the first, second and third reconnect after the tunnel ended unasked. */
    public static final long[] RECONNECT_DELAYS = {5000L, 30000L, 120000L};

    private ReconnectDelays() {
    }
}
