/*
 * Connects the VPN API (TunnelBackend) to its named message channels on the given messenger, or
 * disconnects them, in AppApiSetup's way. Every channel uses the bobvpn API file's codec
 * (FilesApiSetup.codec, ValueCodec table 3). Each channel gets a TunnelBackendHandler built with
 * the api and its own index, from 0 to 15 in registration order; a null api sets each handler to
 * null. A VpnManager also gets the tunnel-status push to Dart (TunnelStatusApi) on the same
 * messenger.
 */
package unnamed;

/**
 * Registers the message channels of the VPN API.
 */
public final class TunnelBackendSetup {
    public static final TunnelBackendSetup INSTANCE = new TunnelBackendSetup();

    /** The channel names in index order; each name is dev.flutter.pigeon.bobvpn.TunnelBackend.<method>. */
    public static final String[] METHODS = {
        "connectTunnel", "stopTunnel", "eraseTunnel", "reloadConfig",
        "fetchStats", "tcpPing", "probeCaptivePortal", "refreshAlwaysOnState",
        "collectDiagnostics", "shouldRetryConnect", "networkMemory", "operatorTrouble",
        "tunnelPlan", "setLinkDown", "applyConfig", "setLanguage"
    };

    public static void setUp(TunnelBackendSetup setup, Messenger messenger, TunnelBackend api) {
        for (int index = 0; index < METHODS.length; index++) {
            Channel channel = new Channel(messenger, "dev.flutter.pigeon.bobvpn.TunnelBackend." + METHODS[index],
                    (PayloadCodec) FilesApiSetup.codec.getValue(), null);
            // A non-null api installs a handler, and a null api sets the handler to null.
            channel.setHandler(api != null ? new TunnelBackendHandler(api, index) : null);
        }
        if (api instanceof VpnManager) {
            ((VpnManager) api).setStatusApi(new TunnelStatusApi(messenger));
        }
    }
}
