// The tunnel state in a VpnStatus (Pigeon enum, ValueCodec kind 3 tag 138).
package unnamed;

public enum VpnState {
    CONNECTING(0),
    CONNECTED(1),
    REASSERTING(2),
    DISCONNECTING(3),
    DISCONNECTED(4);

    /** The wire code ValueCodec writes and reads for this constant. */
    public final int code;

    VpnState(int code) {
        this.code = code;
    }
}
