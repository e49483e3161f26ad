// What the device-state listeners (power-save broadcast, thermal status) call when the state may have changed.
package unnamed;

public interface StateCallback {
    void notifyStateChanged();
}
