/*
 * Every static method throws on every call, so a call site can end a code path in one line. The
 * messages come from the arguments, and throwIllegalArgument calls toString on its argument. An
 * instance serves as a Firebase ComponentFactory: variant 7 maps to b, variant 6 to c, and any
 * other value to a.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;

import java.io.FileNotFoundException;

/**
 * Static throw helpers, plus create, which picks a TransportRegistrar call by variant.
 */
public final class ThrowUtils implements ComponentFactory {

    public final int variant;

    public ThrowUtils(int n) {
        this.variant = n;
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalArgument(Object object) {
        throw new IllegalArgumentException(object.toString());
    }

    public static void throwFileNotFound(Object object, String string) throws FileNotFoundException {
        // The message is the string followed by the object's text, so "missing " and "a.txt" give
        // "missing a.txt".
        throw new FileNotFoundException(string + object);
    }

    public static void throwRuntime(String string) {
        throw new RuntimeException(string);
    }

    public static void throwIllegalArgumentJoined(String prefix, int n, Object object) {
        // The three parts are joined with no separators, so ("index ", 3, " out of range") gives
        // "index 3 out of range".
        String string = new StringBuilder(prefix).append(n).append(object).toString();
        throw new IllegalArgumentException(string.toString());
    }

    public static void throwIllegalState(String string) {
        throw new IllegalStateException(string);
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (this.variant) {
            default: {
                return TransportRegistrar.a(container);
            }
            case 7: {
                return TransportRegistrar.b(container);
            }
            // Variant 6 leaves the switch and reaches the c call below.
            case 6: 
        }
        return TransportRegistrar.c(container);
    }
}
