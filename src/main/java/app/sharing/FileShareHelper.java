/*
 * Records a file entry in the recent-files store, passing along the fields it reads from the
 * entry.
 */
package app.sharing;

import com.fenlerel.android.ui.Debug;

import app.recents.RecentFilesStore;
import app.accounts.files.FileEntry;

public final class FileShareHelper {
    public static void shareFileInfo(final FileShareListener fileShareListener, final FileEntry fileEntry) {
        // Returns early when Debug.checkSilently reports a null entry, so nothing is recorded.
        if (Debug.checkSilently(fileEntry==null))
            return;

        final String name = fileEntry.getName();
        final String fileKey = fileEntry.getFileKey();
        final String tag2 = fileEntry.getTag2();
        final long quotaUsed = fileEntry.getQuotaUsed();
        final boolean isSynced = fileEntry.isSynced();
        final boolean isRoot = fileEntry.isRoot();
        final String mimeType = fileEntry.getMimeType();

        final FileShareListener listener = fileShareListener;

        // The fields go to addRecent in this order: name, key, tag2, quota used, synced flag, root
        // flag and MIME type.
        RecentFilesStore.INSTANCE.addRecent(name, fileKey, tag2, quotaUsed, isSynced, isRoot, mimeType);
    }
}
