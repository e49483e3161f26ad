// Stand-in for datatransport's TransportBackendDiscovery: a service never started, declared only to carry the backends' manifest meta-data.
package com.google.android.datatransport.runtime.backends;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class TransportBackendDiscovery extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
