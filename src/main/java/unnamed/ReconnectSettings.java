// The reconnect choice the VPN API stores: auto-reconnect and the probe URLs (Pigeon data class, ValueCodec kind 3 tag 151).
package unnamed;

public final class ReconnectSettings {
    public final boolean autoReconnect;
    public final String probeUrl;
    public final String probeUrl2;

    public ReconnectSettings(boolean autoReconnect, String probeUrl, String probeUrl2) {
        this.autoReconnect = autoReconnect;
        this.probeUrl = probeUrl;
        this.probeUrl2 = probeUrl2;
    }
}
