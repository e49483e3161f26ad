// Stand-in for datatransport's WorkScheduler: schedules the upload of stored events.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public interface WorkScheduler {
}
