/*
 * Runnable that removes an entry's offline copy through the account bridge, identified by the
 * entry's uri and file type.
 */
package app.about;

import app.accounts.files.FileEntry;
import app.backup.FileOps;

public final class OfflineRemoveTask implements Runnable {
    public final FileEntry entry;

    @Override
    public final void run() {
        FileOps.accountBridge.removeFileAvailableOffline(entry.getUri(), entry.getFileType(), null);
    }

    public OfflineRemoveTask(FileEntry entry) {
        this.entry = entry;
    }
}
