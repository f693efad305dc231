/*
 * Shared Runnable that creates and initializes a new Initializer on every run. It catches any
 * Throwable, so a failed initialization never reaches the caller.
 */
package e.k.p0.chain;

import android.app.NotificationManager;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.common.util.startup.Initializer;

public final class StartupTask implements Runnable {
    public static final StartupTask INSTANCE = new StartupTask();

    public final void run() {
        NotificationManager notificationManager = EnumerateFilesService.notificationManager;
        try {
            final Initializer initializer = new Initializer();
            initializer.init();
        } catch (Throwable ignored) {
        }
    }
}
