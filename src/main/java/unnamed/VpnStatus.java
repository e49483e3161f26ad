// The tunnel status the VPN API pushes to Dart: state, when, detail, why it stopped (Pigeon data class, ValueCodec kind 3 tag 150).
package unnamed;

public final class VpnStatus {
    public final VpnState state;
    public final Long timestamp;
    public final String detail;
    public final StopReason stopReason;
    public final boolean otherVpn;

    public VpnStatus(VpnState state, Long timestamp, String detail, StopReason stopReason, boolean otherVpn) {
        this.state = state;
        this.timestamp = timestamp;
        this.detail = detail;
        this.stopReason = stopReason;
        this.otherVpn = otherVpn;
    }
}
