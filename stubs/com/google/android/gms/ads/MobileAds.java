/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MobileAds {
    private static volatile InitializationStatus status;
    private static volatile boolean muted;
    private static volatile float volume = 1f;

    private MobileAds() {
    }

    /** Records the start; no adapter can start, and the status says so. */
    public static void initialize(Context context, String applicationId) {
        Map<String, AdapterStatus> map = new HashMap<>();
        map.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.NOT_READY,
                "Google Mobile Ads is not available in this build", 0));
        status = new InitializationStatus(Collections.unmodifiableMap(map));
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** Null until initialize was called. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static void setAppMuted(boolean appMuted) {
        muted = appMuted;
    }

    public static void setAppVolume(float appVolume) {
        volume = appVolume;
    }
}
