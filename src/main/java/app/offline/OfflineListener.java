/*
 * Singleton directory-update listener. For a URI that supports offline use, it starts an
 * UpdateOfflineStateTask with the given offline flag. Updates where the flag is null are ignored.
 */
package app.offline;

import android.net.Uri;

import app.backup.FileOps;
import e.k.dirupdate.DirUpdateListener;

public final class OfflineListener implements DirUpdateListener {
    public static final OfflineListener instance = new OfflineListener();

    @Override
    public final void onDirectoryUpdate(Uri uri, Boolean isRecursive, Boolean isAvailableOffline) {
        CloudCache cloudCache = CloudCache.instance;
        if ((isAvailableOffline != null) && (FileOps.supportsOffline(uri))) {
            new UpdateOfflineStateTask(uri, isAvailableOffline).start();
        }
    }
}
