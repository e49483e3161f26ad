// Stand-in for Play services' GoogleApiAvailability: whether the Play services the app needs are on the device.
package com.google.android.gms.common;

import android.content.Context;

/** On this machine the Play services are the stand-ins in stubs/, of this version. */
public final class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (SUCCESS) when the services are at least minApkVersion, else 2 (SERVICE_VERSION_UPDATE_REQUIRED). */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return minApkVersion <= GOOGLE_PLAY_SERVICES_VERSION_CODE ? 0 : 2;
    }
}
