// The AppApi host API (Pigeon, dev.flutter.pigeon.vpn_app.AppApi.*, codec ValueCodec kind 0) that AppApiHandler calls.
package unnamed

/** Device facts and system screens for the Dart UI; a ServiceException reaches Dart as [code, message, details]. */
interface AppApi {
    /** Device features the UI adapts to, each by name with whether this device has it. */
    fun capabilities(): List<Capability>

    /** The device's time zone id, such as "Europe/Berlin". */
    fun timeZone(): String

    /** Opens a mail app with a draft; false when no app takes it. */
    fun composeMail(to: String, subject: String, body: String): Boolean

    /** Offers the link to other apps through the system share sheet. */
    fun shareLink(url: String, subject: String?)

    /** Opens a system settings screen ("vpn", "notifications", else the app's details) and answers once the person is back; false when none opens. */
    suspend fun openSettings(screen: String?): Boolean

    /** Sets the theme of the launch screen from now on: dark, light, or the system's (null). */
    fun setLaunchTheme(dark: Boolean?)

    /** The SHA-256 of ANDROID_ID as 64 lowercase hex digits. */
    fun androidIdSha256(): String

    /**
     * Makes a keystore key whose attestation challenge is DeviceIdHasher's hash of the two ids, and
     * answers its certificate chain (each certificate's DER in Base64, comma-separated, leaf first)
     * with the key's security level.
     */
    fun keyAttestation(deviceId: String, androidIdSha256: String): KeyAttestation
}
