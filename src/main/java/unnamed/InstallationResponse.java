/*
 * An immutable value holding the result of an installation request: a URI, FID, refresh token,
 * auth token and a response code. Equality and hashing compare all five fields and treat null
 * strings and a code of zero as absent. Non-zero codes go through helper functions for comparison
 * and hashing.
 */
package unnamed;

public final class InstallationResponse {
    public final String uri;
    public final String fid;
    public final String refreshToken;
    public final AuthToken authToken;
    public final int responseCode;

    public InstallationResponse(String uri, String fid, String refreshToken, AuthToken authToken, int responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if (o instanceof InstallationResponse) {
                InstallationResponse other = (InstallationResponse) o;
                if (uri == null ? other.uri == null : uri.equals(other.uri)) {
                    if (fid == null ? other.fid == null : fid.equals(other.fid)) {
                        if (refreshToken == null ? other.refreshToken == null : refreshToken.equals(other.refreshToken)) {
                            if (authToken == null ? other.authToken == null : authToken.equals(other.authToken)) {
                                // A code of 0 equals only 0; non-zero codes are compared by
                                // CommonHelpers.codesEqual.
                                if (responseCode == 0 ? other.responseCode == 0 : CommonHelpers.codesEqual(responseCode, other.responseCode)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step XORs in one field's hash and multiplies by 1000003; a null field adds 0.
        int result = ((uri == null ? 0 : uri.hashCode()) ^ 1000003) * 1000003;
        result = (result ^ (fid == null ? 0 : fid.hashCode())) * 1000003;
        result = (result ^ (refreshToken == null ? 0 : refreshToken.hashCode())) * 1000003;
        result = (result ^ (authToken == null ? 0 : authToken.hashCode())) * 1000003;
        // The code is mixed in last and is not multiplied; a code of 0 adds nothing.
        return result ^ (responseCode != 0 ? CommonHelpers.codeHash(responseCode) : 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("InstallationResponse{uri=").append(uri).append(", fid=").append(fid)
                .append(", refreshToken=").append(refreshToken).append(", authToken=").append(authToken).append(", responseCode=");
        // 1 is OK, 2 is BAD_CONFIG
        return builder.append(responseCode != 1 ? responseCode != 2 ? "null" : "BAD_CONFIG" : "OK").append("}").toString();
    }
}
