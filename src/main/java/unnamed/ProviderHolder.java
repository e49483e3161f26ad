/*
 * Wraps one ja0 reference, set once at construction.
 */
package unnamed;

public final class ProviderHolder {
    public final ja0 provider;

    public ProviderHolder(ja0 provider) {
        this.provider = provider;
    }
}
