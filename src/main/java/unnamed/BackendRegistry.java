/*
 * Lazily creates and caches one event backend per backend name. Each backend is built from a
 * factory found through a PluginBridge, and its context is assembled from the shared options.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {
  public final HashMap backends;
  public final PluginBridge factoryProvider;
  public final BackendOptions options;

  public BackendRegistry(Context context, BackendOptions backendOptions) {
    PluginBridge pluginBridge = new PluginBridge(context, 22);
    this.backends = new HashMap();
    this.factoryProvider = pluginBridge;
    this.options = backendOptions;
  }

  public final EventBackend getBackend(String str) {
    EventBackend backend;
    // The lock covers both the cache check and the insert, so concurrent callers asking for the
    // same name get one backend instead of two.
    synchronized (this) {
      if (this.backends.containsKey(str)) {
        backend = (EventBackend) this.backends.get(str);
      } else {
        CctBackendFactory backendFactory = this.factoryProvider.getBackendFactory(str);
        if (backendFactory == null) {
          // An unknown name yields null and nothing is cached, so the factory lookup is repeated
          // on the next call.
          return null;
        }
        BackendOptions backendOptions = this.options;
        backend =
            backendFactory.create(
                new BackendContext(
                    (Context) backendOptions.context,
                    (TimeSource) backendOptions.wallClock,
                    (TimeSource) backendOptions.uptimeClock,
                    str));
        this.backends.put(str, backend);
      }
    }
    return backend;
  }
}
