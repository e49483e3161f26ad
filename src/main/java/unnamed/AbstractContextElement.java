/*
 * Base for a context element that carries its own key. fold hands this element once to the
 * supplied function, while combining, lookup by key and removal by key are passed to static
 * helpers on FileReader with this element as the receiver.
 */
package unnamed;

public abstract class AbstractContextElement implements ContextElement {
  public final ContextKey key;

  public AbstractContextElement(ContextKey contextKey) {
    this.key = contextKey;
  }

  @Override
  public final Object fold(Object obj, TwoArgSuspendFunction twoArgSuspendFunction) {
    return twoArgSuspendFunction.invoke(obj, this);
  }

  @Override
  public final ContextKey getKey() {
    return this.key;
  }

  @Override
  public final CoroutineContext plus(CoroutineContext coroutineContext) {
    return FileReader.combineContexts(this, coroutineContext);
  }

  @Override
  public ContextElement minusKey(ContextKey contextKey) {
    return FileReader.lookupElement(this, contextKey);
  }

  @Override
  public CoroutineContext get(ContextKey contextKey) {
    return FileReader.removeKey(this, contextKey);
  }
}
