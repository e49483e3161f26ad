/*
 * Subinterface of BaseBridge that adds no members of its own.
 */
package unnamed;

public interface ExtendedBridge extends BaseBridge {
}
