// How a screen the app opened ended, as the app's Flutter API reports it (a Pigeon enum sent as its code).
package unnamed;

public enum Phase {
    /** The person came back from the screen. */
    CLOSED(0);

    public final int code;

    Phase(int code) {
        this.code = code;
    }
}
