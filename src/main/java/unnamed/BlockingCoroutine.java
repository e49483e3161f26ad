/*
 * Coroutine that, when it completes, wakes the thread blocked waiting for it.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class BlockingCoroutine extends AbstractCoroutine {
  public final Thread blockedThread;
  public final EventLoop eventLoop;

  public BlockingCoroutine(CoroutineContext coroutineContext, Thread thread, EventLoop eventLoop) {
    super(coroutineContext, true);
    this.blockedThread = thread;
    this.eventLoop = eventLoop;
  }

  @Override
  public final void afterCompletion(Object obj) {
    // A completion running on the blocked thread itself needs no unpark, since that thread is
    // executing this code rather than parked.
    if (!Maps.areEqual(Thread.currentThread(), this.blockedThread)) {
      LockSupport.unpark(this.blockedThread);
    }
  }
}
