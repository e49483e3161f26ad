// Stand-in for Firebase's Dependency: one component a component needs, and how it is handed over.
package com.google.firebase.components;

public final class Dependency {
    private final Qualified anInterface;
    private final boolean set;
    private final int injection;

    /** injection: 0 direct, 1 through a Provider, 2 through a Deferred. */
    public Dependency(Qualified anInterface, boolean set, int injection) {
        this.anInterface = anInterface;
        this.set = set;
        this.injection = injection;
    }

    public Qualified getInterface() {
        return anInterface;
    }

    public boolean isSet() {
        return set;
    }

    public boolean isDirectInjection() {
        return injection == 0;
    }

    public boolean isDeferredProvider() {
        return injection == 2;
    }
}
