/*
 * Background step that reads the status stored for one task id and hands it to the main thread
 * through EntryStatusUpdater.
 */
package app.files.offline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlerel.office.offline.PendingUploadsFragment;

import app.core2.BaseApplication;
import com.fenlerel.util.IoUtils;

public final class PendingStatusLoader implements Runnable {
    public final PendingUploadsFragment fragment;
    public final int taskId;

    public PendingStatusLoader(PendingUploadsFragment fragment, int taskId) {
        this.fragment = fragment;
        this.taskId = taskId;
    }

    void work() {
        OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();
        SQLiteDatabase dbase = db.helper.getReadableDatabase();
        String[] args = {"" + taskId};
        Cursor cursor;
        // Rows are matched on the taks_id column by a literal name, which must follow
        // COLUMN_PENDING_TASK_ID. When several rows match, the newest updated one supplies the
        // status.
        cursor = dbase.query(OfflineFilesDatabase.TABLE_NAME,
                OfflineFilesDatabase.columns, "taks_id = ?", args, null, null, OfflineFilesDatabase.COLUMN_UPDATED + " DESC");

        if (cursor.moveToFirst()) {
            String status = cursor.getString(cursor.getColumnIndex(OfflineFilesDatabase.COLUMN_STATUS));
            // The cursor is closed before posting. When no row matches, nothing is posted and the
            // fragment is left unchanged.
            IoUtils.closeQuietly(cursor);
            BaseApplication.mainHandler.post(new EntryStatusUpdater(fragment, taskId, status));

        } else {
            IoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public final void run() {
        work();
    }
}
