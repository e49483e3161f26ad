// The states of an app update, posted to UpdateState.events.
package unnamed;

public enum UpdateStatus {
    INVALID,
    NEEDS_PERMISSION,
    DOWNLOAD_FAILED,
    INSTALLING,
    CONFIRMING,
    FAILED,
    DOWNLOADING
}
