/*
 * Runnable that marks an entry available offline through the account bridge, then sets the entry's
 * icon to the value that call returns.
 */
package app.about;

import app.accounts.files.FileEntry;
import app.backup.FileOps;

public final class OfflineAddTask implements Runnable {
    public final FileEntry entry;

    @Override
    public final void run() {
        entry.setIcon(FileOps.accountBridge.addFileAvailableOffline(entry.getUri(), entry.getParentId(), entry.getMimeType(), entry.getDisplayPath(true)));
    }

    public OfflineAddTask(FileEntry entry) {
        this.entry = entry;
    }
}
