/*
 * Runs a task once on the calling thread's next Choreographer frame, ignoring the frame time.
 */
package unnamed;

import android.view.Choreographer;

public abstract class FrameScheduler {
    public static void postOnNextFrame(Runnable runnable) {
        Choreographer choreographer = Choreographer.getInstance();
        choreographer.postFrameCallback(frameTimeNanos -> runnable.run());
    }
}
