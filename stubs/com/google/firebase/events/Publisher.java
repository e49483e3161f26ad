// Stand-in for Firebase's event Publisher: hands events to the components subscribed to them.
package com.google.firebase.events;

public interface Publisher {
    void publish(Object event);
}
