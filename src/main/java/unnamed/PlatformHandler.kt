// The AppApi implementation MainActivity registers: device facts, mail, share, settings, theme and key attestation.
package unnamed

import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import app.beldazo.android.MainActivity
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.ProviderException
import java.util.TimeZone

/** Works on the activity, so every screen it opens stacks on the app's own task. */
class PlatformHandler(private val activity: MainActivity) : AppApi {

    /**
     * Each capability is a name and a flag, read fresh on every call. strongBox uses the same
     * check that keyAttestation uses to choose its first keystore.
     */
    override fun capabilities(): List<Capability> {
        val pm = activity.packageManager
        return listOf(
            Capability("touchscreen", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)),
            Capability("tv", pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)),
            Capability("strongBox", hasStrongBox()),
            Capability("installPackages", pm.canRequestPackageInstalls()),
        )
    }

    /**
     * The default zone's ID, for example "Europe/Berlin", rather than an offset, so later rule
     * changes still apply to it.
     */
    override fun timeZone(): String = TimeZone.getDefault().id

    override fun composeMail(to: String, subject: String, body: String): Boolean {
        // ACTION_SENDTO with a bare "mailto:" URI offers only apps that handle mail, and the
        // address goes in EXTRA_EMAIL as a one-element array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        // With no mail app installed, startActivity throws, and the caller gets false instead of
        // an exception.
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    override fun shareLink(url: String, subject: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The chooser's title is the subject, which can be null; the subject extra is added only
        // when it is set.
        activity.startActivity(Intent.createChooser(send, subject))
    }

    /** MainActivity's settings helper opens the screen and waits for the person through the close waiter (request 2827). */
    override suspend fun openSettings(screen: String?): Boolean {
        // Only "vpn" and "notifications" are matched; null or any other name opens the app's own
        // details screen.
        val action = when (screen) {
            "vpn" -> Settings.ACTION_VPN_SETTINGS
            "notifications" -> Settings.ACTION_APP_NOTIFICATION_SETTINGS
            else -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
        return try {
            // The result is true only when the helper reports the screen as CLOSED. A device that
            // lacks the screen throws, and the result is false.
            activity.settingsHelper.open(action) == ScreenOutcome.CLOSED
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * From Android 12 the system keeps the app's night mode and the launch screen follows it;
     * before that the launch screen follows the system theme, which an app cannot set.
     */
    override fun setLaunchTheme(dark: Boolean?) {
        // On API 30 and below nothing is stored and the call does nothing.
        if (Build.VERSION.SDK_INT >= 31) {
            val mode = when (dark) {
                // null stores MODE_NIGHT_AUTO, so the app's theme follows the system again.
                null -> UiModeManager.MODE_NIGHT_AUTO
                true -> UiModeManager.MODE_NIGHT_YES
                false -> UiModeManager.MODE_NIGHT_NO
            }
            activity.getSystemService(UiModeManager::class.java)!!.setApplicationNightMode(mode)
        }
    }

    override fun androidIdSha256(): String {
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            ?: throw ServiceException("NO_ANDROID_ID", "This phone has no ANDROID_ID", null)
        // Lowercase hex of the SHA-256 digest of the ID's UTF-8 bytes, always 64 characters.
        // "%02x" pads each byte, so 0x0a gives "0a", and a negative byte such as -1 gives "ff".
        return MessageDigest.getInstance("SHA-256").digest(androidId.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** StrongBox is tried first where the device has it; one that refuses the key falls back to the other keystore. */
    override fun keyAttestation(deviceId: String, androidIdSha256: String): KeyAttestation {
        // The hashed pair becomes the attestation challenge, which the attestation certificate
        // carries.
        val challenge = DeviceIdHasher.hashDeviceId(deviceId, androidIdSha256)
        // Every call uses the same alias, so each attestation creates a new key in place of the
        // one before.
        val alias = activity.packageName + ".attestation"
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        var strongBox = hasStrongBox()
        // The first try uses StrongBox when hasStrongBox is true. A refusal arrives as a
        // ProviderException, and only then is the spec rebuilt without StrongBox. Without
        // StrongBox the exception goes to the caller.
        val pair: KeyPair = try {
            generator.initialize(attestationSpec(alias, challenge, strongBox))
            generator.generateKeyPair()
        } catch (e: ProviderException) {
            if (!strongBox) throw e
            // Clearing the flag keeps the level below from reporting STRONG_BOX for a key made in
            // the other keystore.
            strongBox = false
            generator.initialize(attestationSpec(alias, challenge, false))
            generator.generateKeyPair()
        }
        // AndroidKeyStore must be loaded, with a null parameter, before its chain can be read.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Each certificate's DER is Base64 without line breaks, in the keystore's order with the
        // leaf first. Base64 has no commas, so the list splits back cleanly.
        val chain = keyStore.getCertificateChain(alias).joinToString(",") { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }
        val info = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").getKeySpec(pair.private, KeyInfo::class.java)
        // StrongBox comes first, then secure hardware. For example, a StrongBox device that
        // refused the key leaves strongBox false; a key held in the TEE is then reported as
        // TRUSTED_ENVIRONMENT.
        val level = when {
            strongBox -> SecurityLevel.STRONG_BOX
            info.isInsideSecureHardware -> SecurityLevel.TRUSTED_ENVIRONMENT
            else -> SecurityLevel.SOFTWARE
        }
        return KeyAttestation(chain, level)
    }

    /**
     * The StrongBox feature constant exists only from API 28 (P), so the version is checked first
     * and the feature lookup is skipped on older devices.
     */
    private fun hasStrongBox(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)

    /**
     * The spec is a signing key with SHA-256 and the generator's default EC curve.
     * setIsStrongBoxBacked also needs API 28, so it is called only when the flag came from
     * hasStrongBox.
     */
    private fun attestationSpec(alias: String, challenge: ByteArray, strongBox: Boolean): KeyGenParameterSpec {
        val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setAttestationChallenge(challenge)
        if (strongBox) builder.setIsStrongBoxBacked(true)
        return builder.build()
    }
}
