// Which identity store a call names: REMOVE the synced one, GET the one kept on this device (Pigeon enum).
package unnamed;

public enum DataAction {
    REMOVE(0),
    GET(1);

    /** The wire code of this constant. */
    public final int code;

    DataAction(int code) {
        this.code = code;
    }
}
