// Names the threads of BobVpnService's two executors: kind 0 the start queue, any other the stop queue.
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, kind == 0 ? "tunnel-start" : "tunnel-stop");
    }
}
