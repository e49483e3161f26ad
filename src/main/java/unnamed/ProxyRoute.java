// The tunnel status the VPN API pushes to Dart: state, when, detail, why it stopped (Pigeon data class, ValueCodec kind 3 tag 150).
package unnamed;

public final class ProxyRoute {
    public final Format state;
    public final Long timestamp;
    public final String detail;
    public final Encoding stopKind;
    public final boolean enabled;

    public ProxyRoute(Format state, Long timestamp, String detail, Encoding stopKind, boolean enabled) {
        this.state = state;
        this.timestamp = timestamp;
        this.detail = detail;
        this.stopKind = stopKind;
        this.enabled = enabled;
    }
}
