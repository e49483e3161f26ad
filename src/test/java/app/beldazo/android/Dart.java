package app.beldazo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppApiSetup;
import unnamed.FilesApiSetup;
import unnamed.PayloadCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Dart side for the tests and the start command: MainActivity launched through the
 * manifest's launcher intent, then calls sent as bytes on the engine's messenger.
 */
public final class Dart {
    public final MainActivity activity;

    public Dart() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The codec of a channel's API file: vpn_app (AppApi, UpdateApi) or bobvpn (FilesApi, the VPN API). */
    public static PayloadCodec codecOf(String channel) {
        return channel.startsWith("dev.flutter.pigeon.vpn_app.")
                ? AppApiSetup.getCodec() : (PayloadCodec) FilesApiSetup.codec.getValue();
    }

    /** Sends [args] on the channel and waits (running the main looper) for the decoded reply. */
    public Object call(String channel, Object... args) {
        return send(channel, Arrays.asList(args));
    }

    public Object send(String channel, List<Object> args) {
        PayloadCodec codec = codecOf(channel);
        Object[] reply = new Object[1];
        boolean[] done = new boolean[1];
        activity.flutterEngine.dart.send(channel, codec.encode(args), bytes -> {
            reply[0] = bytes == null ? null : codec.decode(bytes);
            done[0] = true;
        });
        waitFor(() -> done[0], 30_000);
        if (!done[0]) throw new AssertionError("no reply on " + channel);
        return reply[0];
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
