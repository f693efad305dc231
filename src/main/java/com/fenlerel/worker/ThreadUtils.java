package com.fenlerel.worker;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    /**
     * True only on the thread that owns the main looper, that is, the UI thread.
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isMainThread() {
        return isOnMainThread();
    }

    /** Threads made as needed and kept a minute when idle, for short background work. */
    public static final ExecutorService CACHED_THREAD_POOL = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task on a background thread. */
    public static void execute(Runnable r) {
        CACHED_THREAD_POOL.execute(r);
    }

    /** Runs now when called on the UI thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (isOnMainThread()) r.run();
        else MAIN.post(r);
    }
}
