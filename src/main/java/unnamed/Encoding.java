// Why the tunnel stopped, in a ProxyRoute (Pigeon enum, ValueCodec kind 3 tag 139).
package unnamed;

public enum Encoding {
    EXPIRED(0),
    STOPPED(1);

    /** The wire code ValueCodec writes and reads for this constant. */
    public final int code;

    Encoding(int code) {
        this.code = code;
    }
}
