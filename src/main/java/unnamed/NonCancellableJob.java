/*
 * Singleton job that can never be cancelled and always reports itself active. Children and
 * completion handlers are accepted but not stored, and each such call returns the shared
 * NonDisposableHandle.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class NonCancellableJob extends AbstractContextElement implements Job {
  public static final NonCancellableJob INSTANCE = new NonCancellableJob(JobKey.INSTANCE);

  public NonCancellableJob(ContextKey key) {
    super(key);
  }

  @Override
  public final void cancel(CancellationException cancellationException) {}

  @Override
  public final ChildHandle attachChild(ChildJob childJob) {
    return NonDisposableHandle.INSTANCE;
  }

  @Override
  public final Disposable invokeOnCompletion(Transformer transformer) {
    return NonDisposableHandle.INSTANCE;
  }

  @Override
  public final Disposable invokeOnCompletion(boolean z, boolean z2, ServiceCallback serviceCallback) {
    return NonDisposableHandle.INSTANCE;
  }

  @Override
  public final boolean isActive() {
    return true;
  }

  @Override
  public final boolean start() {
    // There is nothing to start, so this always reports false.
    return false;
  }

  @Override
  public final String toString() {
    return "NonCancellable";
  }

  @Override
  public final CancellationException getCancellationException() {
    // There is no cancellation cause to report, so asking for one is an error.
    throw new IllegalStateException("This job is always active");
  }
}
