/*
 * Background step of a version restore, run on a BgThread once the server reports success. It
 * turns the result into an entry and records that entry's revision as the cached one. It then
 * builds a uri pinned to the server's head revision and unlinks any offline copy from the cloud
 * file. Finally it hands off to RestoreCompleteRunnable on the main thread.
 */
package app.vault.versions;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.connect.common.files.FileResult;

import app.core2.BaseApplication;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.files.offline.OfflineFilesDatabase;
import app.backup.FileOps;

public final class RestoreRevisionRunnable implements Runnable
{
    public final RestoreVersionClick.RestoreCallback callback;
    public final FileResult result;

    public RestoreRevisionRunnable(RestoreVersionClick.RestoreCallback callback, FileResult result)
    {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run()
    {
        RestoreVersionClick.RestoreCallback callback = this.callback;
        FileResult result = this.result;
        FileEntry entry = FileOps.entryFromResult(result);
        // The restored entry's revision becomes the cached revision stored for this file's uri.
        FileOps.accountBridge.setCacheRevision(entry.getUri(), entry.getRevision());
        // The opened uri, one another app can open, is pinned to the head revision reported by the server.
        Uri uri = FileOps.getOpenableUri(CloudUris.withRevision(entry.getUri(), result.getHeadRevision()), entry);
        Bundle bundle = new Bundle();
        // This flag travels with the open request built in RestoreCompleteRunnable.
        bundle.putBoolean("extra_show_toast_revision_restored", true);

        // clear the cloud link of the offline copy of this file
        Uri entryUri = entry.getUri();
        // Without an offline copy there is nothing to unlink and no database write.
        Uri offlineUri = OfflineFilesDatabase.getInstance().getOfflineUri(entryUri, true);
        if (offlineUri != null) {
            SQLiteDatabase db = OfflineFilesDatabase.getInstance().dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(1);
            // The row is matched by its local uri and only cloud_uri is set to null, so the
            // offline row itself remains.
            values.put("cloud_uri", (String) null);
            db.update("offline_files", values, "local_uri = ? ", new String[]{offlineUri.toString()});
        }
        // UI work goes through the main handler because this code runs on a background thread.
        BaseApplication.mainHandler.post(new RestoreCompleteRunnable(callback, uri, entry, bundle));
    }
}
