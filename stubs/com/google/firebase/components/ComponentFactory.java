// Stand-in for Firebase's ComponentFactory: how a registered component makes its instance (ThrowUtils is one).
package com.google.firebase.components;

public interface ComponentFactory {
    Object create(ComponentContainer container);
}
