/*
 * Tests the identity channel's mirrored storage and the secure-storage helper PluginBridge. The
 * first test writes values in scope 0 and scope 1, and checks that only scope 0 reaches the
 * properties file and the Block Store entry. It then wipes both identity folders and expects a
 * fresh instance to restore scope 0 alone. The second test checks the keystore key PluginBridge
 * makes, wrapping an AES key with one instance and unwrapping it with another. It also checks the
 * order in which scoped and shared preference files are read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.auth.blockstore.BlockstoreClient;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.spec.SecretKeySpec;

import kotlin.io.FilesKt;

import app.beldazo.android.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class IdentityStoreTest {
    private static final String API = "dev.flutter.pigeon.bobvpn.IdentityApi.";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Identity writes (through the identity channels) go to the mirrored properties file and Block Store, device values stay local; a new install restores from Block Store. */
    @Test
    public void mirroredFilesBackedUpAndRestored() throws Exception {
        // The entry map is static, so it is emptied before the test.
        BlockstoreClient.entries.clear();
        Dart dart = new Dart();
        List<Object> ok = Collections.singletonList(null);
        assertEquals(ok, dart.call(API + "write", 0L, "account", "bob-1"));
        assertEquals(ok, dart.call(API + "write", 1L, "device", "pixel"));
        File travelling = new File(app.getFilesDir(), "identity/travelling.properties");
        assertEquals(Collections.singletonMap("account", "bob-1"), new PropertiesFile(travelling).readAll());
        // The Block Store entry is a JSON object of the scope-0 values only; the scope-1 value
        // does not appear.
        assertEquals("{\"account\":\"bob-1\"}",
                new String(BlockstoreClient.entries.get("app.beldazo.android.identity").getBytes(), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("pixel"), dart.call(API + "read", 1L, "device"));

        // A new install: the app's files are gone, Block Store's entry is not.
        FilesKt.deleteRecursively(new File(app.getFilesDir(), "identity"));
        FilesKt.deleteRecursively(new File(app.getNoBackupFilesDir(), "identity"));
        Dart restarted = new Dart();
        // Reading after the wipe restores the value from Block Store and writes the properties
        // file again.
        assertEquals(Arrays.asList("bob-1"), restarted.call(API + "read", 0L, "account"));
        assertEquals(Collections.singletonMap("account", "bob-1"), new PropertiesFile(travelling).readAll());
        // The scope-1 value was never in Block Store, so it reads back as null.
        assertEquals(ok, restarted.call(API + "read", 1L, "device"));

        restarted.call(API + "remove", 0L, "account");
        // Removing the only scope-0 key leaves no Block Store entry at all.
        assertTrue(BlockstoreClient.entries.isEmpty());
        assertEquals(ok, restarted.call(API + "read", 0L, "account"));
    }

    /** The secure storage's RSA-OAEP key is made once in the keystore (English locale only meanwhile), wraps and unwraps its AES key; its prefs read scoped first. */
    @Test
    public void secureStorageKeyAndPrefs() throws Exception {
        CipherOptions options = new CipherOptions() {
            @Override
            public String aliasSuffix() {
                return "_test";
            }

            @Override
            public String preferencesName() {
                return "FlutterSecureStorage";
            }
        };
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        PluginBridge cipher = new PluginBridge(app, options);
        // Whatever locale key creation uses, the caller's default must be back when the
        // constructor returns.
        assertEquals(Locale.GERMANY, Locale.getDefault());
        Locale.setDefault(before);
        String alias = app.getPackageName() + ".FlutterSecureStoragePluginKeyOAEP_test";
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
        assertEquals("CN=" + alias, certificate.getSubjectX500Principal().getName());
        assertEquals(BigInteger.ONE, certificate.getSerialNumber());
        byte[] aes = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] wrapped = cipher.wrap(new SecretKeySpec(aes, "AES"));
        // A second instance unwraps it, so the key is found again in the keystore by its alias.
        assertArrayEquals(aes, new PluginBridge(app, options).unwrap(wrapped).getEncoded());
        cipher.deleteKey();
        // Once the key is deleted, the wrapped AES key can no longer be opened.
        assertThrows(Exception.class, () -> cipher.unwrap(wrapped));

        app.getSharedPreferences("FlutterSecureStorageConfiguration", 0).edit().putString("a", "shared").putString("b", "shared").commit();
        app.getSharedPreferences("FlutterSecureStorageConfiguration:ns", 0).edit().putString("a", "scoped").commit();
        PluginBridge config = new PluginBridge(app, "ns");
        // The value for a comes from the scoped file, and b falls back to the shared one. Neither
        // file has c, so it reads as null.
        assertEquals(Arrays.asList("scoped", "shared", null),
                Arrays.asList(config.getStoredString("a"), config.getStoredString("b"), config.getStoredString("c")));
    }
}
