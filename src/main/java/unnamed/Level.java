// A Pigeon enum of the bobvpn API file (ValueCodec kind 3 tag 129) that no Android code here makes or reads.
package unnamed;

/**
 * Its Dart-side constants are not in this tree, so it has none: a code read for it decodes to null.
 */
public enum Level {
    ;

    /** The wire code ValueCodec writes and reads for a constant. */
    public final int code;

    Level(int code) {
        this.code = code;
    }
}
