/*
 * Exposes the shared DefaultProvider.INSTANCE through the interface constant DEFAULT.
 */
package unnamed;

public interface Defaults {
    DefaultProvider DEFAULT = DefaultProvider.INSTANCE;
}
