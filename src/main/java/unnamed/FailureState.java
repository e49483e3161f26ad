/*
 * Result state carrying the Throwable that caused the failure. A null cause throws.
 */
package unnamed;

public final class FailureState extends ResultState {
    
    public final Throwable cause;

    public FailureState(Throwable c, int i) {
        super(i);
        c.getClass();
        this.cause = c;
    }
}
