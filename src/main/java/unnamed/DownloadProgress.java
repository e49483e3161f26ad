// Posts the update download's progress to the update state, at most every 250 ms and always at the end.
package unnamed;

import android.os.SystemClock;

/** The download loop reports every chunk; lastReport keeps when the last report went out so the UI is not flooded. */
public final class DownloadProgress {
    public final Millis lastReport;
    public final long total;
    public final DependencyContainer container;

    public DownloadProgress(Millis lastReport, long total, DependencyContainer container) {
        this.lastReport = lastReport;
        this.total = total;
        this.container = container;
    }

    public final void report(long downloaded) {
        long now = SystemClock.elapsedRealtime();
        if (downloaded < total && lastReport.millis != 0 && now - lastReport.millis < 250) {
            return;
        }
        lastReport.millis = now;
        container.postState(new UpdateEvent(UpdateStatus.DOWNLOADING, downloaded, total));
    }
}
