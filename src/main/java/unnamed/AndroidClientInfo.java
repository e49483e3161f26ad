/*
 * Value object wrapping Android client details under the fixed ANDROID_FIREBASE client type, so
 * equality, hashing and text depend only on the wrapped details.
 */
package unnamed;

public final class AndroidClientInfo extends ClientInfo {
  public final AndroidClientDetails androidClientInfo;

  public AndroidClientInfo(AndroidClientDetails details) {
    this.androidClientInfo = details;
  }

  @Override
  public final boolean equals(Object obj) {
    return obj == this ||
        ((obj instanceof ClientInfo)
            && ClientType.ANDROID_FIREBASE.equals(ClientType.ANDROID_FIREBASE)
            && ((AndroidClientInfo) obj).androidClientInfo.equals(this.androidClientInfo));
  }

  @Override
  public final int hashCode() {
    // Mixes the constant type hash with the details hash using the 1000003 multiplier, so equal
    // details give equal hashes.
    return ((ClientType.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003) ^ this.androidClientInfo.hashCode();
  }

  @Override
  public final String toString() {
    return "ClientInfo{clientType=" + ClientType.ANDROID_FIREBASE + ", androidClientInfo=" + this.androidClientInfo + "}";
  }
}
