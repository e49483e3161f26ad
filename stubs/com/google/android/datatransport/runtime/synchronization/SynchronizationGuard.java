// Stand-in for datatransport's SynchronizationGuard: runs event store work under its lock.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
}
