/* Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services, not served here):
   Play services are never available on this build, so every check answers SERVICE_MISSING. */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** ConnectionResult.SUCCESS and SERVICE_MISSING. */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
