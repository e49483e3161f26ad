// The VPN API's captive-portal probe answer (Pigeon enum, ValueCodec kind 3 tag 140).
package unnamed;

public enum CaptivePortalState {
    OPEN(0),
    PORTAL(1),
    NONE(2);

    /** The wire code ValueCodec writes and reads for this constant. */
    public final int code;

    CaptivePortalState(int code) {
        this.code = code;
    }
}
