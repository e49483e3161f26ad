// Security level of the key AppApi.keyAttestation made (Pigeon enum, ValueCodec kind 0 tag 129); codes as KeyProperties.SECURITY_LEVEL_*.
package unnamed;

public enum SecurityLevel {
    SOFTWARE(0),
    TRUSTED_ENVIRONMENT(1),
    STRONG_BOX(2);

    /** The wire code ValueCodec writes and reads for this constant. */
    public final int code;

    SecurityLevel(int code) {
        this.code = code;
    }
}
