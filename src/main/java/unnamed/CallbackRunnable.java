/*
 * Captures a name, tag and value, and when run forwards them to dispatch on the sink held in the
 * target's delegate field.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final MessageSink target;
    public final String name;

    public final String tag;
    public final Object value;

    public CallbackRunnable(MessageSink target, String name, String tag, Object value) {
        this.target = target;
        this.name = name;
        this.tag = tag;
        this.value = value;
    }

    @Override
    public final void run() {
        MessageSink sink = (MessageSink) this.target.delegate;
        sink.dispatch(this.name, this.tag, this.value);
    }
}
