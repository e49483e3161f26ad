// Why BobVpnService.connect refused an automatic start.
package unnamed;

/** showAnyway: the "VPN stopped" notice is shown even for a start that was not forced. */
public final class StartFailure {
    public final String reason;
    public final boolean showAnyway;

    public StartFailure(String reason, boolean showAnyway) {
        this.reason = reason;
        this.showAnyway = showAnyway;
    }

    public StartFailure(String reason) {
        this(reason, false);
    }
}
