/*
 * Collects token registration fields and builds a TokenRecord once the required ones are present.
 * Bit 1 of flags marks expiresInSecs as set, bit 2 marks tokenCreationEpochInSecs, and
 * registrationStatus must be nonzero. Otherwise build names each missing field.
 */
package unnamed;

public final class TokenStatusBuilder {
    public String name;
    public int registrationStatus;
    public String token;
    public String deviceId;
    public long expiresInSecs;
    public long tokenCreationEpochInSecs;
    public String endpoint;
    public byte flags;

    public final TokenRecord build() {
        // Both bits must be set: with flags 3 and status 2 a record is returned, but with flags 1
        // and status 0 the missing list is " registrationStatus tokenCreationEpochInSecs".
        if (flags == 3 && registrationStatus != 0) {
            return new TokenRecord(name, registrationStatus, token, deviceId, expiresInSecs, tokenCreationEpochInSecs, endpoint);
        }

        StringBuilder sb = new StringBuilder();
        if (registrationStatus == 0) {
            sb.append(" registrationStatus");
        }
        if ((flags & 1) == 0) {
            sb.append(" expiresInSecs");
        }
        if ((flags & 2) == 0) {
            sb.append(" tokenCreationEpochInSecs");
        }

        // The collected names go to BuilderChecks.throwIllegalStateWith; if that call returns,
        // build returns null.
        BuilderChecks.throwIllegalStateWith(sb, "Missing required properties:");
        return null;
    }
}
