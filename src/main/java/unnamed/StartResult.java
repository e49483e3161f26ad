// What a start attempt (VpnStartTask mode 0) came to.
package unnamed;

/** DECLINED: the tunnel said an automatic start stays off; it does not count as a failure. */
public enum StartResult {
    STARTED,
    DECLINED,
    FAILED
}
