// The AppApi implementation KeyEventHandler registers for MainActivity: device facts, mail, share, settings, theme and key attestation.
package unnamed;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.ProviderException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.beldazo.android.MainActivity;

/**
 * Works on the activity, so every screen it opens stacks on the app's own task.
 */
public final class PlatformHandler implements AppApi {
    public final MainActivity activity;

    public PlatformHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<NamedValue> capabilities() {
        PackageManager pm = activity.getPackageManager();
        List<NamedValue> result = new ArrayList<>();
        result.add(new NamedValue("touchscreen", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)));
        result.add(new NamedValue("tv", pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)));
        result.add(new NamedValue("strongBox", Build.VERSION.SDK_INT >= 28 && pm.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)));
        result.add(new NamedValue("installPackages", pm.canRequestPackageInstalls()));
        return result;
    }

    @Override
    public String timeZone() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public boolean composeMail(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, new String[]{to})
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body);
        return start(intent);
    }

    @Override
    public void shareLink(String url, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        activity.startActivity(Intent.createChooser(send, subject));
    }

    @Override
    public boolean openSettings(String screen) {
        String pkg = activity.getPackageName();
        Intent intent;
        if ("vpn".equals(screen)) {
            intent = new Intent(Settings.ACTION_VPN_SETTINGS);
        } else if ("notifications".equals(screen)) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
        }
        return start(intent);
    }

    /**
     * From Android 12 the app's night mode is kept by the system and the launch screen follows it;
     * before that the launch screen follows the system theme, which an app cannot set.
     */
    @Override
    public void setLaunchTheme(Boolean dark) {
        if (Build.VERSION.SDK_INT >= 31) {
            int mode = dark == null ? UiModeManager.MODE_NIGHT_AUTO : dark ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO;
            activity.getSystemService(UiModeManager.class).setApplicationNightMode(mode);
        }
    }

    @Override
    public String androidIdSha256() throws ServiceException {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            throw new ServiceException("NO_ANDROID_ID", "This phone has no ANDROID_ID", null);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * StrongBox is tried first where the device has it; a StrongBox that refuses the key falls
     * back to the other secure hardware, or to software on devices without any.
     */
    @Override
    public KeyedEnumValue keyAttestation(String deviceId, String androidIdSha256) throws Exception {
        byte[] challenge = DeviceIdHasher.hashDeviceId(deviceId, androidIdSha256);
        String alias = activity.getPackageName() + ".attestation";
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        boolean strongBox = Build.VERSION.SDK_INT >= 28 && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        KeyPair pair;
        try {
            generator.initialize(attestationSpec(alias, challenge, strongBox));
            pair = generator.generateKeyPair();
        } catch (ProviderException e) {
            if (!strongBox) {
                throw e;
            }
            strongBox = false;
            generator.initialize(attestationSpec(alias, challenge, false));
            pair = generator.generateKeyPair();
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        StringBuilder chain = new StringBuilder();
        for (Certificate certificate : keyStore.getCertificateChain(alias)) {
            if (chain.length() > 0) {
                chain.append(',');
            }
            chain.append(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
        }
        KeyInfo info = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").getKeySpec(pair.getPrivate(), KeyInfo.class);
        EventKind level = strongBox ? EventKind.STRONG_BOX : info.isInsideSecureHardware() ? EventKind.TRUSTED_ENVIRONMENT : EventKind.SOFTWARE;
        return new KeyedEnumValue(chain.toString(), level);
    }

    private static KeyGenParameterSpec attestationSpec(String alias, byte[] challenge, boolean strongBox) {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setAttestationChallenge(challenge);
        if (strongBox) {
            builder.setIsStrongBoxBacked(true);
        }
        return builder.build();
    }

    /** Starts the screen; false when no app on the phone has it. */
    private boolean start(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
