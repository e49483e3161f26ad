/*
 * Immutable token result made of a token string, an expiration timestamp and a response code,
 * where equality, hashing and text treat code 0 as no code.
 */
package unnamed;

public final class TokenResult {
  public final long expirationTimestamp;
  public final int responseCode;
  public final String token;

  public TokenResult(long j, String str, int i) {
    this.token = str;
    this.expirationTimestamp = j;
    this.responseCode = i;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof TokenResult) {
      TokenResult other = (TokenResult) obj;
      String str = other.token;
      String str2 = this.token;
      // Tokens compare null-safely. A zero code equals only zero, and non-zero codes are compared
      // by MapBuilder.ordinalEquals.
      if ((str2 != null ? str2.equals(str) : str == null)
          && this.expirationTimestamp == other.expirationTimestamp) {
        int i = other.responseCode;
        int i2 = this.responseCode;
        if (i2 != 0) {
          if (MapBuilder.ordinalEquals(i2, i)) {
            return true;
          }
        } else if (i == 0) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    String str = this.token;
    int hashCode =
        ((str == null ? 0 : str.hashCode()) ^ 1000003) * 1000003;
    long j = this.expirationTimestamp;
    // The timestamp is folded to 32 bits, as Long.hashCode does, before mixing with the 1000003
    // multiplier.
    int i = (((int) ((j >>> 32) ^ j)) ^ hashCode) * 1000003;
    int i2 = this.responseCode;
    // A zero code contributes 0, consistent with equals treating it as absent.
    return i ^ (i2 != 0 ? MapBuilder.ordinalHash(i2) : 0);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("TokenResult{token=");
    sb.append(this.token);
    sb.append(", tokenExpirationTimestamp=");
    sb.append(this.expirationTimestamp);
    sb.append(", responseCode=");
    int i = this.responseCode;
    // Codes 1, 2 and 3 print as OK, BAD_CONFIG and AUTH_ERROR; any other value, including 0,
    // prints "null".
    sb.append(i != 1 ? i != 2 ? i != 3 ? "null" : "AUTH_ERROR" : "BAD_CONFIG" : "OK");
    sb.append("}");
    return sb.toString();
  }
}
