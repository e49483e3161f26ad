/*
 * Connects the updater's host API (UpdateApi, DependencyContainer kind 8) to its message channel on
 * the given messenger, or disconnects it, in AppApiSetup's way and with its codec.
 */
package unnamed;

/**
 * Registers the message channel of UpdateApi (KeyEventHandler's ApiRegistrar).
 */
public final class UpdateApiSetup {
    public static final UpdateApiSetup INSTANCE = new UpdateApiSetup();

    public static void setUp(UpdateApiSetup setup, Messenger messenger, UpdateApi api) {
        Channel downloadAndInstall = new Channel(messenger, "dev.flutter.pigeon.vpn_app.UpdateApi.downloadAndInstall", AppApiSetup.getCodec(), null);
        // A null api sets the handler to null.
        downloadAndInstall.setHandler(api != null ? new UpdateApiHandler(api) : null);
    }
}
