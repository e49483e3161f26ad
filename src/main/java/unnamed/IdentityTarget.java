// Which identity store a call names: REMOVE the synced one, GET the one kept on this device (Pigeon enum, wire code = ordinal).
package unnamed;

public enum IdentityTarget {
    REMOVE,
    GET
}
