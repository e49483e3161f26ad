// One key event waiting on Flutter's keyboard responders (the embedding's KeyboardManager.PerEventCallbackBuilder).
package unnamed;

public final class PendingKeyEvent {
    /** Responders that have not answered yet. */
    public int pending;
    /** True once any responder handled the event. */
    public boolean result;
    /** The KeyCallback that redispatches the event when no responder handled it. */
    public final Object callback;
    /** The android.view.KeyEvent. */
    public final Object event;

    public PendingKeyEvent(Object callback, Object event, int pending) {
        this.callback = callback;
        this.event = event;
        this.pending = pending;
    }
}
