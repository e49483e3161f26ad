/*
 * Deserializes object streams while allowing only four class names: two list types, String and
 * String array. resolveClass throws ClassNotFoundException for any other named class before
 * default resolution runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class WhitelistObjectInputStream extends ObjectInputStream {

    @Override
    public final Class<?> resolveClass(ObjectStreamClass objectStreamClass) throws IOException, ClassNotFoundException {
        // The allowed set is rebuilt on every class lookup.
        Set set = SetsKt.setOf(new String[]{"java.util.Arrays$ArrayList", "java.util.ArrayList", "java.lang.String", "[Ljava.lang.String;"});
        String string = objectStreamClass != null ? objectStreamClass.getName() : null;
        if (string != null && !set.contains(string)) {
            throw new ClassNotFoundException(objectStreamClass.getName());
        }
        return super.resolveClass(objectStreamClass);
    }

    public WhitelistObjectInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }
}
