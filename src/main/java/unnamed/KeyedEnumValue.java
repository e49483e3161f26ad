// AppApi.keyAttestation's answer: the attested key's certificate chain and its security level (Pigeon data class, ValueCodec kind 0 tag 131).
package unnamed;

public final class KeyedEnumValue {
    public final String key;
    public final EventKind kind;

    public KeyedEnumValue(String key, EventKind kind) {
        this.key = key;
        this.kind = kind;
    }
}
