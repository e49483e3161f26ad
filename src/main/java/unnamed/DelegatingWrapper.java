/*
 * Wrapper implementation that only holds the Delegate it was given.
 */
package unnamed;

public final class DelegatingWrapper implements Wrapper {
  public final Delegate delegate;

  public DelegatingWrapper(Delegate delegate) {
    this.delegate = delegate;
  }
}
