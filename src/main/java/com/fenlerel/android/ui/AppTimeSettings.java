package com.fenlerel.android.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.core2.BaseApplication;

/**
 * Expiry times under keys in the "com.fenlerel.office.timesettings" prefs, in milliseconds since
 * the epoch. A key never stored counts as expired; Long.MAX_VALUE never expires.
 */
public final class AppTimeSettings {
    public static final String PREFS_NAME = "com.fenlerel.office.timesettings";

    private AppTimeSettings() {
    }

    static SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /** The key expires durationMs from now. */
    public static void storeExpiry(@NonNull String key, long durationMs) {
        long now = System.currentTimeMillis();
        long expiry = durationMs > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + durationMs;
        prefs().edit().putLong(key, expiry).apply();
    }

    public static boolean isExpired(@NonNull String key) {
        return System.currentTimeMillis() >= prefs().getLong(key, 0L);
    }
}
