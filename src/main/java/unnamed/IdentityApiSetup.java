/*
 * Connects the identity store (PluginBridge kind 17: the synced IdentityMigrator and the device's
 * KeyValueStore) to its message channels on the given messenger, or disconnects them, in
 * AppApiSetup's way with the bobvpn codec. Index 0 writes (writeIdentityValue), 1 reads and 2
 * removes (StoreCommandJob); the first argument names the store, as IdentityTarget's ordinal.
 */
package unnamed;

/**
 * Registers the message channels of the identity store.
 */
public final class IdentityApiSetup {
    public static final IdentityApiSetup INSTANCE = new IdentityApiSetup();

    /** The channel names in index order; each name is dev.flutter.pigeon.bobvpn.IdentityApi.<method>. */
    public static final String[] METHODS = {"write", "read", "remove"};

    public static void setUp(IdentityApiSetup setup, Messenger messenger, PluginBridge stores) {
        for (int index = 0; index < METHODS.length; index++) {
            Channel channel = new Channel(messenger, "dev.flutter.pigeon.bobvpn.IdentityApi." + METHODS[index],
                    (PayloadCodec) FilesApiSetup.codec.getValue(), null);
            // A null store sets the handler to null.
            channel.setHandler(stores != null ? new IdentityApiHandler(stores, index) : null);
        }
    }
}
