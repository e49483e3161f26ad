/*
 * Handle for one listener added to a registry: unregister removes that listener from the
 * registry's listeners, and cancel does nothing.
 */
package unnamed;

public final class ListenerRegistration implements RegistrationHandle {
    public final ListenerRegistry registry;
    public final RegistryListener listener;

    public ListenerRegistration(ListenerRegistry registry, RegistryListener listener) {
        this.registry = registry;
        this.listener = listener;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void unregister() {
        this.registry.listeners.remove(this.listener);
    }
}
