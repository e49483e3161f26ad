// The AppApi host API (Pigeon, dev.flutter.pigeon.vpn_app.AppApi.*, codec ValueCodec kind 0) that AppApiHandler calls.
package unnamed;

import java.util.List;

/**
 * Device facts and system screens for the Dart UI. PlatformHandler implements it; a thrown
 * ServiceException reaches Dart as [code, message, details].
 */
public interface AppApi {
    /** Device features the UI adapts to, each by name with whether this device has it. */
    List<NamedValue> capabilities();

    /** The device's time zone id, such as "Europe/Berlin". */
    String timeZone();

    /** Opens a mail app with a draft; false when no app takes it. */
    boolean composeMail(String to, String subject, String body);

    /** Offers the link to other apps through the system share sheet. */
    void shareLink(String url, String subject);

    /** Opens a system settings screen ("vpn", "notifications", else the app's details); false when none opens. */
    boolean openSettings(String screen);

    /** Sets the theme of the launch screen from now on: dark, light, or the system's (null). */
    void setLaunchTheme(Boolean dark);

    /** The SHA-256 of ANDROID_ID as 64 lowercase hex digits. */
    String androidIdSha256() throws ServiceException;

    /**
     * Makes a keystore key whose attestation challenge is DeviceIdHasher's hash of the two ids and
     * answers its certificate chain (each certificate's DER in Base64, comma-separated, leaf first)
     * with the key's security level.
     */
    KeyedEnumValue keyAttestation(String deviceId, String androidIdSha256) throws Exception;
}
