// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 142); no Android code here makes or reads one.
package unnamed;

/**
 * In files that import android.provider.Settings by name, such as PlatformHandler and
 * SettingsHelper, that import takes precedence over this same-package class, so Settings.ACTION_*
 * there means the platform class.
 */
public final class Settings {
    public final boolean autoConnect;
    public final boolean allowLan;
    public final boolean killSwitch;
    public final boolean ipv6;
    public final boolean dnsOverTls;
    public final boolean captiveBypass;
    public final boolean splitTunnel;
    public final boolean logging;
    public final boolean notifications;
    public final boolean metrics;
    public final boolean strictMode;
    public final Level level;

    /**
     * The arguments are positional: eleven booleans, then level. Two booleans given in swapped
     * order still compile, so callers must keep the order of the fields above.
     */
    public Settings(boolean autoConnect, boolean allowLan, boolean killSwitch, boolean ipv6, boolean dnsOverTls, boolean captiveBypass, boolean splitTunnel, boolean logging, boolean notifications, boolean metrics, boolean strictMode, Level level) {
        this.autoConnect = autoConnect;
        this.allowLan = allowLan;
        this.killSwitch = killSwitch;
        this.ipv6 = ipv6;
        this.dnsOverTls = dnsOverTls;
        this.captiveBypass = captiveBypass;
        this.splitTunnel = splitTunnel;
        this.logging = logging;
        this.notifications = notifications;
        this.metrics = metrics;
        this.strictMode = strictMode;
        this.level = level;
    }
}
