/*
 * Property reference that works only through Kotlin reflection. invokeProperty never returns a
 * value: resolveReflection throws when reflection cannot be used, and otherwise the
 * NullPointerException from throw null follows. resolveReflection rejects synthetic Java
 * properties, throws ReflectionUnavailableException when getReflected gives back this same object,
 * and otherwise repeats the check on the reflected object.
 */
package unnamed;

public final class SyntheticPropertyReference extends PropertyReferenceBase implements ReflectionCapable, TwoArgSuspendFunction {
    @Override
    public final ReflectionTarget reflectionTarget() {
        // getClass throws at once if the reflection factory is null, and the method then returns
        // this object itself.
        ReflectionFactories.reflectionFactory.getClass();
        return this;
    }

    @Override
    public final Object invokeProperty(Object receiver, Object value) {
        resolveReflection();
        throw null;
    }

    public final void resolveReflection() {
        if (syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }

        ReflectionTarget reflected = getReflected();
        // getReflected returning this object means no reflection implementation supplied a
        // replacement.
        if (reflected == this) {
            // Throw an exception if we cannot load kotlin-reflect.jar
            throw new ReflectionUnavailableException("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        } else {
            // The check then repeats on the reflected reference.
            ReflectionCapable instance = (ReflectionCapable) reflected;
            ((SyntheticPropertyReference) instance).resolveReflection();
        }
    }

    public SyntheticPropertyReference(Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
