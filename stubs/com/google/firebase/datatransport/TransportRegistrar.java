// Stand-in for firebase-datatransport's TransportRegistrar: its three TransportFactory component factories (ThrowUtils picks one by variant).
package com.google.firebase.datatransport;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

public final class TransportRegistrar {
    /** What the real factories give: a TransportFactory for one destination, over the app's Context. */
    public static final class TransportFactory {
        public final Context context;
        public final String destination;

        TransportFactory(Context context, String destination) {
            this.context = context;
            this.destination = destination;
        }
    }

    /** The default TransportFactory: the legacy CCT destination. */
    public static Object a(ComponentContainer container) {
        return new TransportFactory((Context) container.get(Context.class), "cct-legacy");
    }

    /** The one qualified by LegacyTransportBackend: the legacy CCT destination too. */
    public static Object b(ComponentContainer container) {
        return new TransportFactory((Context) container.get(Context.class), "cct-legacy");
    }

    /** The one qualified by TransportBackend: the current CCT destination. */
    public static Object c(ComponentContainer container) {
        return new TransportFactory((Context) container.get(Context.class), "cct");
    }

    private TransportRegistrar() {
    }
}
