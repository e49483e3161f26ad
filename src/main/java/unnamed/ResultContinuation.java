package unnamed;

public final class ResultContinuation extends bb {

    /**
     * Holds the last resumed value for pushToRemote to read.
     */
    public Object result;

    public int label;

    public final IdentityBackupSync owner;

    public ResultContinuation(IdentityBackupSync owner, bb continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object k(Object object) {
        this.result = object;
        // Flags the continuation as resumed before calling back into the owner.
        this.label |= Integer.MIN_VALUE;
        // Re-enters pushToRemote with this continuation so it resumes from label.
        return this.owner.pushToRemote(this);
    }
}
