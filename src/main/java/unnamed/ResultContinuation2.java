/*
 * Resume state for FilePicker.viewFile: resuming stores the result, sets the sign bit of label and
 * calls viewFile again on the owner with this continuation.
 */
package unnamed;

public final class ResultContinuation2 extends Continuation {
    public Object result;

    public int label;
    public final FilePicker owner;

    public ResultContinuation2(FilePicker filePicker, Continuation continuation) {
        super(continuation);
        this.owner = filePicker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.viewFile(null, null, this);
    }
}
