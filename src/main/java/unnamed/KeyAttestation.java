// AppApi.keyAttestation's answer: the attested certificateChain's certificate chain and its security level (Pigeon data class, ValueCodec securityLevel 0 tag 131).
package unnamed;

public final class KeyAttestation {
    public final String certificateChain;
    public final SecurityLevel securityLevel;

    public KeyAttestation(String certificateChain, SecurityLevel securityLevel) {
        this.certificateChain = certificateChain;
        this.securityLevel = securityLevel;
    }
}
