// AppApi.keyAttestation's answer: the attested key's certificate chain and its security level (Pigeon data class, ValueCodec kind 0 tag 131).
package unnamed;

public final class KeyAttestation {
    public final String key;
    public final SecurityLevel kind;

    public KeyAttestation(String key, SecurityLevel kind) {
        this.key = key;
        this.kind = kind;
    }
}
