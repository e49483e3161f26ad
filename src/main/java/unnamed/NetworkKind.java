// The kind of the network the phone is on, as the VPN API sends it (Pigeon enum, ValueCodec kind 3 tag 141).
package unnamed;

public enum NetworkKind {
    WIFI(0),
    CELLULAR(1),
    ETHERNET(2);

    /** The wire code ValueCodec writes and reads for this constant. */
    public final int code;

    NetworkKind(int code) {
        this.code = code;
    }
}
