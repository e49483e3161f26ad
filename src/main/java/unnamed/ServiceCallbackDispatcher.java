/*
 * Receives results as a ResultListener and posts each one to the registry's handler as a
 * DispatchTask instead of handling it inline. dispatchResult delivers a result to the registry
 * entry for clientKey and drops it when no entry is registered. The connection state, pending keys
 * and connected flag start unset.
 */
package unnamed;

import java.util.Objects;
import java.util.Set;

public final class ServiceCallbackDispatcher implements ResultListener {
  public final com.google.android.gms.common.internal.a client;
  public final ClientKey clientKey;
  public final ClientRegistry registry;
  public ConnectionState connectionState;
  public Set pendingKeys;
  public boolean connected;

  public ServiceCallbackDispatcher(ClientRegistry registry, com.google.android.gms.common.internal.a client,
                                   ClientKey clientKey) {
    // A null registry fails here rather than on the first result.
    this.registry = Objects.requireNonNull(registry);
    this.connectionState = null;
    this.pendingKeys = null;
    this.connected = false;
    this.client = client;
    this.clientKey = clientKey;
  }

  public final void dispatchResult(ResultPayload result) {
    ClientEntry entry = (ClientEntry) registry.clients.get(clientKey);
    // A client missing from the registry drops the result without error.
    if (entry != null) {
      entry.deliver(result);
    }
  }

  @Override
  public final void onResult(ResultPayload result) {
    DispatchTask task = new DispatchTask(this, result, 6, false);
    // Posting defers the work to the thread the registry's handler runs on.
    registry.handler.post(task);
  }
}
