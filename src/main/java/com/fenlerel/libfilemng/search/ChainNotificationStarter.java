/*
 * Declares a task interface that takes a post-notification callback, plus a class-synchronized
 * starter that passes a fixed key to EnumerateFilesService.trackDuration.
 */
package com.fenlerel.libfilemng.search;

import com.fenlerel.office.util.DialogUtils;

public final class ChainNotificationStarter {

    public interface ChainTask
    {
        void start(Runnable postNotification);
    }

    public static synchronized void startChain() {
        EnumerateFilesService.trackDuration("com.fenlerel.office.notifications_chain", DialogUtils.getTimeBetweenHours("chain",9,14));
    }
}
