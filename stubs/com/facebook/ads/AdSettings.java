/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which no
 * registry here serves. It starts nothing and loads no ad: initialisation reports failure and
 * every load reports NO_FILL to its listener on the main thread, so the app's no-ad paths run.
 */
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static synchronized boolean isTestMode() {
        return !testDevices.isEmpty();
    }
}
