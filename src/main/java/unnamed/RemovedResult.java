/*
 * Holds one Snapshot and renders it as Removed[item] in toString.
 */
package unnamed;

public final class RemovedResult {
    public final Snapshot item;

    public RemovedResult(Snapshot snapshot) {
        this.item = snapshot;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.item + "]";
    }
}
