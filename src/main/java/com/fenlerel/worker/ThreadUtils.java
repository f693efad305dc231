package com.fenlerel.worker;

import android.os.Looper;

public final class ThreadUtils {
    /**
     * True only on the thread that owns the main looper, that is, the UI thread.
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
