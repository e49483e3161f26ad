// Stand-in for Firebase's DependencyException: a component asked for something it did not declare.
package com.google.firebase.components;

public final class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }
}
