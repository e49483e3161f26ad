// Stand-in for datatransport's CctBackendFactory: the backend factory class the transport registry names in the manifest and makes by reflection.
package com.google.android.datatransport.cct;

/** The registry (PluginBridge kind 22) only checks the class and calls its no-argument constructor. */
public final class CctBackendFactory {
}
