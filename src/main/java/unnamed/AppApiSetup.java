/*
 * Connects the AppApi to eight named message channels on the given messenger, or disconnects them.
 * Every channel uses the same codec, read from the shared lazy holder. Each channel gets an
 * AppApiHandler built with the api and its own index, from 0 to 7 in registration order. When the
 * api is null, each channel's handler is set to null instead. The order of registration and the
 * indices must stay matched to the channel names.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Registers the message channels of AppApi.
 */
public final class AppApiSetup {
    public static final AppApiSetup INSTANCE = new AppApiSetup();
    public static final Lazy codec;

    static {
        // Every channel set up below reads this same holder through getCodec, so they all share
        // one codec: table 0 of ValueCodec, which holds AppApi's types.
        codec = LazyKt.lazy(() -> new ValueCodec(0));
    }

    public static ValueCodec getCodec() {
        return (ValueCodec) codec.getValue();
    }

    public static void setUp(AppApiSetup setup, Messenger messenger, AppApi api) {
        // The suffix stays empty, so every channel uses its base name as written.
        String messageChannelSuffix = "";
        if ("".length() > 0) {
            messageChannelSuffix = ".".concat("");
        }
        Channel capabilities = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.capabilities".concat(messageChannelSuffix), getCodec(), null);
        // The same null check is repeated for each channel: a non-null api installs a handler, and
        // a null api sets the handler to null.
        if (api != null) {
            // Index 0 goes with capabilities; the following channels use 1 through 7 in the order
            // they are created here.
            capabilities.setHandler(new AppApiHandler(api, 0));
        } else {
            capabilities.setHandler(null);
        }
        Channel timeZone = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.timeZone".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            timeZone.setHandler(new AppApiHandler(api, 1));
        } else {
            timeZone.setHandler(null);
        }
        Channel composeMail = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.composeMail".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            composeMail.setHandler(new AppApiHandler(api, 2));
        } else {
            composeMail.setHandler(null);
        }
        Channel shareLink = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.shareLink".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            shareLink.setHandler(new AppApiHandler(api, 3));
        } else {
            shareLink.setHandler(null);
        }
        Channel openSettings = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.openSettings".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            openSettings.setHandler(new AppApiHandler(api, 4));
        } else {
            openSettings.setHandler(null);
        }
        Channel setLaunchTheme = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.setLaunchTheme".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            setLaunchTheme.setHandler(new AppApiHandler(api, 5));
        } else {
            setLaunchTheme.setHandler(null);
        }
        Channel androidIdSha256 = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.androidIdSha256".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            androidIdSha256.setHandler(new AppApiHandler(api, 6));
        } else {
            androidIdSha256.setHandler(null);
        }
        Channel keyAttestation = new Channel(messenger, "dev.flutter.pigeon.vpn_app.AppApi.keyAttestation".concat(messageChannelSuffix), getCodec(), null);
        if (api != null) {
            // The last channel returns early after installing its handler; the null case falls
            // through to the line below.
            keyAttestation.setHandler(new AppApiHandler(api, 7));
            return;
        }
        keyAttestation.setHandler(null);
    }
}
