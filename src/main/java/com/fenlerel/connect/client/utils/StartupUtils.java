package com.fenlerel.connect.client.utils;

/**
 * Work done once when the first activity of a fresh start is created (not on recreation).
 */
public final class StartupUtils {
    private StartupUtils() {
    }

    /** Profile pictures loaded by an earlier run may be stale: they are loaded again. */
    public static void onFirstCreate() {
        ImageLoader.cache.clear();
        ImageLoader.failures.clear();
    }
}
