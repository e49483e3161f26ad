/*
 * Exposes the shared Defaults instance as a constant to every implementing type.
 */
package unnamed;

public interface ConfigDefaults {
  static final Defaults DEFAULTS = Defaults.INSTANCE;
}
