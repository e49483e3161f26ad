// Stand-in for datatransport's BackendRegistry: where the scheduler finds the backend of a destination.
package com.google.android.datatransport.runtime.backends;

public interface BackendRegistry {
}
