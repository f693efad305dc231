/*
 * Background task that sets or clears the isShared flag on one cached file and records when it
 * changed. It resolves the uri to a file key using the signed-in account id, loads the joined row,
 * and writes the row back only if the flag differs.
 */
package app.offline;

import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;

import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.tasks.VoidTask;

public final class UpdateOfflineStateTask extends VoidTask {

    public final Uri uri;
    public final Boolean enabled;

    public UpdateOfflineStateTask(Uri uri, Boolean enabled) {
        this.uri = uri;
        this.enabled = enabled;
    }

    @Override
    public void doInBackground() {
        CloudCache cache = CloudCache.getInstance();
        // Unboxing here means a null enabled throws NullPointerException.
        boolean value = enabled;
        // Uses the account id as the root, unlike CloudCache.getFileKey, which takes the uri's
        // root segment.
        FileId fileId = CloudUris.toFileId(CloudUris.getEncodedKey(uri),
                BaseApplication.getLoginService().getAccountId());
        if (Debug.checkSilently(fileId == null))
            return;

        CachedEntryWithOffline entry = cache.dao.getByFileId(fileId.getKey());
        // Writes only on a real change, so shared marks the last flip of isShared.
        if (entry != null && entry.isShared != value) {
            entry.shared = System.currentTimeMillis();
            entry.isShared = value;
            if (!value)
                entry.sharedBy = null;
            // The REPLACE insert rewrites the whole cache row with the edited fields.
            cache.dao.insertAll(entry);
        }
    }
}
