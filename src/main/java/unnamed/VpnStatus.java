// The tunnel status the VPN API pushes to Dart: state, when, detail, why it stopped (Pigeon data class, ValueCodec kind 3 tag 150).
package unnamed;

public final class VpnStatus {
    public final VpnState state;
    public final Long timestamp;
    public final String detail;
    public final StopReason stopKind;
    public final boolean enabled;

    public VpnStatus(VpnState state, Long timestamp, String detail, StopReason stopKind, boolean enabled) {
        this.state = state;
        this.timestamp = timestamp;
        this.detail = detail;
        this.stopKind = stopKind;
        this.enabled = enabled;
    }
}
