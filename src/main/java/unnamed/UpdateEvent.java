// One step of an app update: its status and the bytes downloaded of the total.
package unnamed;

public final class UpdateEvent {
    public final UpdateStatus status;
    public final long downloaded;
    public final long total;

    public UpdateEvent(UpdateStatus status, long downloaded, long total) {
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
    }
}
