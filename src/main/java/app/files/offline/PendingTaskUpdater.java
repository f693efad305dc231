/*
 * Background step that stores taskId on the rows matching the entry's local Uri and session id,
 * clears their status, and then queues the fragment reload on the UI thread.
 */
package app.files.offline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.offline.PendingUploadsFragment;

import net.ixrino.NetworkUtils;

public final class PendingTaskUpdater implements Runnable {
    public final PendingUploadsFragment fragment;
    public final int taskId;
    public final PendingUploadEntry entry;

    public PendingTaskUpdater(PendingUploadsFragment fragment, int taskId, PendingUploadEntry entry) {
        this.fragment = fragment;
        this.taskId = taskId;
        this.entry = entry;
    }

    void work() {
        OfflineFilesDatabase dbase = OfflineFilesDatabase.getInstance();
        Uri localUri = entry.getLocalUri();
        String sessionId = entry.getSessionId();
        SQLiteDatabase db = dbase.helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put(OfflineFilesDatabase.COLUMN_PENDING_TASK_ID, taskId);
        values.put(OfflineFilesDatabase.COLUMN_STATUS, (String) null);
        // Both conditions must match, so a row whose session_id differs from the entry's is left
        // alone. The column names here are literals and must follow the constants in
        // OfflineFilesDatabase.
        db.update(OfflineFilesDatabase.TABLE_NAME, values, "local_uri = ? AND session_id = ?",
                new String[]{localUri.toString(), sessionId});

        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }

    @Override
    public final void run() {
        work();
    }
}
