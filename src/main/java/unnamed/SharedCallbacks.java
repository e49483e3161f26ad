/*
 * Serves as status mapper, instance factory and bridge factory at once, with the type code fixed
 * at construction choosing what each interface method returns. Unmatched codes take the default
 * branch in every switch; this includes the 28 set by the ConfigHolder constructor. The static
 * helpers only build a message by appending a value to a prefix and throw it, so a caller can
 * raise a typed exception in one call.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class SharedCallbacks implements StatusMapper, InstanceFactory, BridgeFactory {

    public final int type;

    /**
     * The ConfigHolder argument is not read; only the type code is set.
     */
    public SharedCallbacks(ConfigHolder configHolder) {
        this.type = 28;
    }

    public SharedCallbacks(int type) {
        this.type = type;
    }

    public static void throwIoException(Object value, String prefix) throws IOException {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IOException(message);
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * The message is prefix, first, middle, second and suffix in that order. For example, ("index
     * ", 5, " not in 0..", 3, "") gives "index 5 not in 0..3".
     */
    public static void throwIndexOutOfBoundsRange(String prefix, int first, Object middle, int second, Object suffix) {
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString());
    }

    public static void throwMalformedData(String prefix, Object first, Object second) {
        throw new MalformedDataException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalArgumentWith(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIllegalState(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateMessage(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString().toString());
    }

    public static void throwIllegalStateWith(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    /**
     * Type 22 returns a PluginBridge; every other type falls back to DefaultBridge with the same
     * context and config.
     */
    public ContextBridge createBridge(Context context, BridgeConfig config) throws Exception {
        switch (this.type) {
            case 22:
                return new PluginBridge(context, config);
            default:
                return new DefaultBridge(context, config);
        }
    }

    @Override
    public Object statusFor(StatusQuery query) {
        int i;
        switch (this.type) {
            case 10:
                i = 403;
                break;
            default:
                i = -1;
                break;
        }
        return Integer.valueOf(i);
    }

    @Override
    public Object create(DependencyContainer container) {
        switch (this.type) {
            case 2: {
                Set set = container.getSet(ComponentKey.of(VersionComponent.class));
                // the shared registry is created lazily on first use
                VersionRegistry registry = VersionRegistry.instance;
                // Double-checked locking: the second read under the class lock stops two threads
                // that both saw null from each creating a registry.
                if (registry == null) {
                    synchronized (VersionRegistry.class) {
                        registry = VersionRegistry.instance;
                        if (registry == null) {
                            registry = new VersionRegistry(0);
                            VersionRegistry.instance = registry;
                        }
                    }
                }
                // The publisher receives the set the container returns for VersionComponent,
                // together with the shared registry.
                return new UserAgentPublisher(set, registry);
            }
            // Types 5, 6 and 7 each take the value of a different lazy field of ExecutorsRegistrar
            // and cast it to ScheduledExecutorService.
            case 5:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 6:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 7:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 8:
                LazyValue lazyExecutor = ExecutorsRegistrar.a;
                return MainThreadExecutor.INSTANCE;
            default:
                return FirebaseInstallationsRegistrar.a(container);
        }
    }
}
