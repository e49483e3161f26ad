/*
 * Stores what a callable reference points to and builds its declaration container on request.
 */
package unnamed;

import java.io.Serializable;

/**
 * Base for callable references; keeps the owner, name and signature of the
 * referenced declaration.
 */
public abstract class CallableReferenceBase implements ReflectedCallable, Serializable {
    /**
     * Transient, so it is not serialized; subclasses fill it by way of computeReflected.
     */
    public transient ReflectedCallable reflected;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReferenceBase(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public final DeclarationContainer getOwner() {
        boolean isTopLevel = this.isTopLevel;
        Class owner = this.owner;
        // A top-level declaration gets a package container for the owner class; any other gets
        // that class's container.
        if (isTopLevel) {
            return new PackageContainer(owner);
        }
        return ReflectionSupport.classContainer(owner);
    }

    public abstract ReflectedCallable computeReflected();
}
