// Stand-in for Firebase's Component: what a component needs and which events it publishes.
package com.google.firebase.components;

import java.util.Set;

public final class Component {
    private final Set<Dependency> dependencies;
    private final Set<Class<?>> publishedEvents;

    public Component(Set<Dependency> dependencies, Set<Class<?>> publishedEvents) {
        this.dependencies = dependencies;
        this.publishedEvents = publishedEvents;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public Set<Class<?>> getPublishedEvents() {
        return publishedEvents;
    }
}
