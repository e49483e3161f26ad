// Stand-in for Firebase's ComponentContainer: how a component's factory gets the components it depends on.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

public interface ComponentContainer {
    Object get(Class<?> anInterface);

    Object get(Qualified anInterface);

    Provider getProvider(Class<?> anInterface);

    Provider getProvider(Qualified anInterface);

    Set<?> setOf(Qualified anInterface);

    Provider setOfProvider(Qualified anInterface);
}
