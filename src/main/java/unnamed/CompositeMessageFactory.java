/*
 * Chains several message factories and answers each request from the first one that supports the
 * class.
 */
package unnamed;

public final class CompositeMessageFactory implements MessageFactory {
  public MessageFactory[] factories;

  @Override
  public final MessageInfo getFactory(Class clazz) {
    // Array order sets priority: when two factories support the same class, the earlier one always
    // wins.
    for (MessageFactory factory : this.factories) {
      if (factory.isSupported(clazz)) {
        return factory.getFactory(clazz);
      }
    }
    throw new UnsupportedOperationException(
        "No factory is available for message type: ".concat(clazz.getName()));
  }

  @Override
  public final boolean isSupported(Class clazz) {
    for (MessageFactory factory : this.factories) {
      if (factory.isSupported(clazz)) {
        return true;
      }
    }
    return false;
  }
}
