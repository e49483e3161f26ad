/*
 * A named thread that lowers its own priority to background before running its task.
 */
package unnamed;

import android.os.Process;

/**
 * Thread that sets a background priority before running.
 */
public final class PriorityThread extends Thread {
    public final int mPriority;

    public PriorityThread(Runnable r) {
        super(r, "fonts-androidx");
        mPriority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final void run() {
        // Process.setThreadPriority with one argument changes the calling thread, so it has to run
        // here on the new thread and not in the constructor.
        Process.setThreadPriority(mPriority);
        super.run();
    }
}
