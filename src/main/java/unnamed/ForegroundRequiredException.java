/*
 * An unchecked exception carrying the fixed code "NO_ACTIVITY" and a fixed message that getMessage
 * returns.
 */
package unnamed;

public final class ForegroundRequiredException extends RuntimeException {
    public final String code = "NO_ACTIVITY";
    public final String message = "Launching a URL requires a foreground activity.";

    @Override // java.lang.Throwable
    public final String getMessage() {
        return this.message;
    }
}
