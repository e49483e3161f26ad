// Stand-in for datatransport's EventStore: keeps the events waiting for upload.
package com.google.android.datatransport.runtime.scheduling.persistence;

public interface EventStore {
}
