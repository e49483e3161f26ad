// The phase of BobVpnService's tunnel; changed on the main thread.
package unnamed;

/** IDLE -> STARTING (connect) -> RUNNING (started) -> STOPPING (requestStop) -> IDLE (StopTask). */
public enum VpnPhase {
    IDLE,
    STARTING,
    RUNNING,
    STOPPING
}
