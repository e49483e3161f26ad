/*
 * Looks up Throwable.addSuppressed(Throwable) once through reflection when the class loads.
 * addSuppressedMethod stays null if the runtime exposes no such public method.
 */
package unnamed;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableCompat {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method method = null;
        int i = 0;
        while (i < methods.length) {
            Method method2 = methods[i];
            if (Intrinsics.areEqual(method2.getName(), "addSuppressed")) {
                Class[] parameterTypes = method2.getParameterTypes();
                // Only a method with exactly one parameter of type Throwable matches. Any other
                // arity gives a null type, which never equals Throwable.class, so the scan
                // continues.
                Class type = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Intrinsics.areEqual(type, Throwable.class)) {
                    method = method2;
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        // getSuppressed is looked up as well, but the result is not kept
        int count = methods.length;
        for (int x = 0; x < count; x++) {
            Method method3 = methods[x];
            if (Intrinsics.areEqual(method3.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
