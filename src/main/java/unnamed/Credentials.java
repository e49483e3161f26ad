// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 143); no Android code here makes or reads one.
package unnamed;

public final class Credentials {
    public final String user;
    public final String secret;
    public final String realm;

    public Credentials(String user, String secret, String realm) {
        this.user = user;
        this.secret = secret;
        this.realm = realm;
    }
}
