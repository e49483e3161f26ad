/*
 * Push delivery services, each with a fixed numeric code.
 */
package unnamed;

public enum PushProvider {
  APNS(0),
  FCM(1);
  
  public static final PushProviderConverter converter = new PushProviderConverter();
  public final int code;

  PushProvider(int i) {
    this.code = i;
  }
}
