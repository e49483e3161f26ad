// How a screen the app opened ended, as the app's Flutter API reports it (a Pigeon enum sent as its code).
package unnamed;

public enum ScreenOutcome {
    /** The person came back from the screen. */
    CLOSED(0);

    public final int code;

    ScreenOutcome(int code) {
        this.code = code;
    }
}
