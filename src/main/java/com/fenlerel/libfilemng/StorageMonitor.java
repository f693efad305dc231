package com.fenlerel.libfilemng;

import app.backup.StorageReceiver;

/**
 * Another name of app.backup.StorageMonitor (the storage broadcast receiver StorageReceiver).
 */
public final class StorageMonitor extends app.backup.StorageMonitor {
    private StorageMonitor() {
    }

    public interface Listener extends StorageReceiver.StorageListener {
    }
}
