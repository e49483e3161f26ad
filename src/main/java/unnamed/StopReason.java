// Why the tunnel stopped, in a VpnStatus (Pigeon enum, ValueCodec kind 3 tag 139).
package unnamed;

public enum StopReason {
    EXPIRED(0),
    STOPPED(1);

    /** The wire code ValueCodec writes and reads for this constant. */
    public final int code;

    StopReason(int code) {
        this.code = code;
    }
}
