/*
 * Builds one shared TypeMapping at class load that maps three classes to their singleton handlers,
 * with Defaults.fallback as the fallback.
 */
package unnamed;

import java.util.HashMap;

public abstract class TypeRegistry {
    public static final TypeMapping registry;

    static {
        HashMap handlers = new HashMap<>();
        HashMap extras = new HashMap<>();
        FallbackHandler fallback = Defaults.fallback;
        handlers.put(TypeRegistry.class, RegistryHandler.INSTANCE);
        extras.remove(TypeRegistry.class);
        handlers.put(PrimaryType.class, PrimaryTypeHandler.INSTANCE);
        extras.remove(PrimaryType.class);
        handlers.put(SecondaryType.class, SecondaryTypeHandler.INSTANCE);
        extras.remove(SecondaryType.class);
        // Both maps are copied, so the mapping does not share the maps filled here.
        registry = new TypeMapping(new HashMap(handlers), new HashMap(extras), fallback, 22, (byte) 0);
    }
}
