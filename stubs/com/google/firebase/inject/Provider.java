// Stand-in for Firebase's inject Provider: gives a component's instance when asked.
package com.google.firebase.inject;

public interface Provider {
    Object get();
}
