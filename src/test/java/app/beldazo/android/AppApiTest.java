/*
 * Exercises the AppApi channel end to end under Robolectric. Each test builds a Dart, which
 * launches MainActivity, sends encoded calls on the engine's messenger and decodes the reply list.
 * The value helper unwraps a successful one-element reply, while errorReplies reads the raw
 * three-element error lists directly. Device state is arranged through Robolectric shadows or
 * system settings before each call, and effects such as started activities or night mode are read
 * back from the shadows afterwards.
 */
package app.beldazo.android;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.Capability;
import unnamed.DeviceIdHasher;
import unnamed.KeyAttestation;
import unnamed.SecurityLevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppApi on dev.flutter.pigeon.vpn_app.AppApi.*; openSettings is in MainActivityTest, the updater KeyEventHandler registers in UpdateTest. */
@RunWith(RobolectricTestRunner.class)
public final class AppApiTest {
    /**
     * Channel prefix; each call appends the method name, for example API + "timeZone".
     */
    private static final String API = "dev.flutter.pigeon.vpn_app.AppApi.";
    /**
     * Expected androidIdSha256 answer once ANDROID_ID is set to "abc"; keyAttestation and
     * errorReplies reuse it as a valid hash argument.
     */
    private static final String SHA_OF_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    /**
     * A success reply is a one-element list holding the result, even when the method returns
     * nothing (then the element is null). An error reply has three elements, so the size check
     * fails and prints the whole reply as its message.
     */
    private static Object value(Dart dart, String method, Object... args) {
        List<?> reply = (List<?>) dart.call(API + method, args);
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    /** Device facts: capabilities follow the device's features, timeZone the default zone, androidIdSha256 hashes ANDROID_ID. */
    @Test
    public void deviceFacts() {
        // Features are set after the launch, so capabilities must read them at call time rather
        // than at startup.
        Dart dart = new Dart();
        ShadowPackageManager device = shadowOf(dart.activity.getPackageManager());
        device.setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        device.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        device.setCanRequestPackageInstalls(true);
        List<String> facts = new ArrayList<>();
        // The list order is asserted too, so capabilities must keep the order touchscreen, tv,
        // strongBox, installPackages; strongBox is false because no StrongBox feature is set.
        for (Object o : (List<?>) value(dart, "capabilities")) facts.add(((Capability) o).name + "=" + ((Capability) o).enabled);
        assertEquals(List.of("touchscreen=false", "tv=true", "strongBox=false", "installPackages=true"), facts);

        // The default zone is process-wide; the finally block restores it so later tests don't run
        // in Tokyo.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("Asia/Tokyo", value(dart, "timeZone"));
        } finally {
            TimeZone.setDefault(before);
        }

        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals(SHA_OF_ABC, value(dart, "androidIdSha256"));
    }

    /** System screens: composeMail drafts a mailto (false without a mail app), shareLink opens the chooser, setLaunchTheme sets the night mode. */
    @Test
    public void mailShareAndTheme() {
        Dart dart = new Dart();
        // true means an activity was started for the mail draft.
        assertEquals(true, value(dart, "composeMail", "help@x.org", "Subject", "Body"));
        Intent mail = shadowOf(dart.activity).getNextStartedActivity();
        // Recipients travel in EXTRA_EMAIL, so the data URI stays a bare "mailto:".
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"help@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        // shareLink has no result, so its reply is a one-element list holding null.
        assertEquals(null, value(dart, "shareLink", "https://x.org/i", "Invite"));
        Intent chooser = shadowOf(dart.activity).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, which carries the text
        // and subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://x.org/i", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", send.getStringExtra(Intent.EXTRA_SUBJECT));

        UiModeManager ui = dart.activity.getSystemService(UiModeManager.class);
        value(dart, "setLaunchTheme", true);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(ui).getApplicationNightMode());
        value(dart, "setLaunchTheme", false);
        assertEquals(UiModeManager.MODE_NIGHT_NO, shadowOf(ui).getApplicationNightMode());
        // The cast to Object passes one null argument instead of a null varargs array; null maps
        // to MODE_NIGHT_AUTO.
        value(dart, "setLaunchTheme", (Object) null);
        assertEquals(UiModeManager.MODE_NIGHT_AUTO, shadowOf(ui).getApplicationNightMode());

        // With activity checking on, starting an activity that nothing resolves throws, which
        // composeMail answers with false.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertEquals(false, value(dart, "composeMail", "help@x.org", "Subject", "Body"));
    }

    /** keyAttestation: a software key whose leaf certificate carries the attestation challenge of the two ids. */
    @Test
    public void keyAttestation() throws Exception {
        Dart dart = new Dart();
        KeyAttestation answer = (KeyAttestation) value(dart, "keyAttestation", "device-1", SHA_OF_ABC);
        assertEquals(SecurityLevel.SOFTWARE, answer.securityLevel);
        // certificateChain is comma-separated Base64 with the leaf first.
        byte[] leaf = Base64.decode(answer.certificateChain.split(",")[0], Base64.DEFAULT);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(leaf));
        byte[] extension = cert.getExtensionValue("1.3.6.1.4.1.11129.2.1.17");
        assertNotNull(extension);
        // ISO-8859-1 maps each byte to one char, so the substring test below compares the raw
        // bytes of the hashed ids against the extension bytes.
        String challenge = new String(DeviceIdHasher.hashDeviceId("device-1", SHA_OF_ABC), StandardCharsets.ISO_8859_1);
        assertTrue(new String(extension, StandardCharsets.ISO_8859_1).contains(challenge));
    }

    /** Rule: a failing call answers [code, message, details]: a ServiceException its own, any other error its class. */
    @Test
    public void errorReplies() {
        Dart dart = new Dart();
        // A null ANDROID_ID makes androidIdSha256 fail with its own code and message, and with
        // null details.
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals(Arrays.asList("NO_ANDROID_ID", "This phone has no ANDROID_ID", null), dart.call(API + "androidIdSha256"));
        // "not-hex" is not a SHA-256, so a plain IllegalArgumentException comes back: the class's
        // simple name as code, its toString as message, cause and stack trace as details.
        List<?> error = (List<?>) dart.call(API + "keyAttestation", "device-1", "not-hex");
        assertEquals("IllegalArgumentException", error.get(0));
        assertEquals("java.lang.IllegalArgumentException: not the SHA-256 of ANDROID_ID", error.get(1));
        assertTrue(((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"));
    }
}
