/*
 * Keeps a SQLite table of local files tied to cloud Uris: finished offline copies carry pending
 * flag 0 and queued uploads carry flag 1, and deleting a row can also delete its local file. One
 * shared instance from getInstance owns a DatabaseHelper, which creates the table, adds columns on
 * upgrade and drops the table on downgrade. Writers build rows through buildValues. Readers find
 * rows by cloud Uri through queryByCloudUri, or by local Uri or pending flag, and the deletions
 * end in deleteRowAndFile, keyed on the local Uri. Callers must close any Cursor returned to them.
 */
package app.files.offline;

import static android.provider.BaseColumns._ID;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.gson.Gson;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;

import app.backup.FileOps;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import com.fenlerel.util.IoUtils;

import java.io.File;

/**
 * Database that keeps track of files available offline.
 * <p/>
 * Each row represents an offline file(entry); it knows the Cloud Uri of the entry.
 */
public class OfflineFilesDatabase {
    /**
     * Shared instance, created on the first getInstance call; the background steps in this package
     * reach the database through it.
     */
    public static OfflineFilesDatabase instance;

    public DatabaseHelper helper;
    /**
     * The same helper under the names other classes use.
     */
    public DatabaseHelper dbHelper;
    public DatabaseHelper openHelper;

    /**
     * The table name is also read directly by PendingStatusLoader and PendingTaskUpdater, so it
     * must stay package-visible.
     */
    static final String TABLE_NAME = "offline_files";

    private static final String COLUMN_CLOUD_URI = "cloud_uri";
    private static final String COLUMN_LOCAL_URI = "local_uri";
    private static final String COLUMN_THUMB_LOCAL_URI = "thumb_local_uri";
    static final String COLUMN_UPDATED = "updated";
    private static final String COLUMN_SAVED = "saved";
    private static final String COLUMN_SIZE = "size";
    private static final String COLUMN_SESSION_ID = "session_id";
    private static final String COLUMN_REVISION = "revision";
    static final String COLUMN_STATUS = "status";
    private static final String COLUMN_IS_PENDING_TO_UPLOAD = "is_pending_to_upload";
    private static final String COLUMN_DEDUPLICATE_STRATEGY = "strategy";
    static final String COLUMN_MIMETYPE = "mimetype";
    /**
     * The stored column name is "taks_id", and PendingStatusLoader repeats it as a literal in its
     * query. Renaming it therefore needs a table migration and a matching change to that query.
     */
    static final String COLUMN_PENDING_TASK_ID = "taks_id";
    static final String COLUMN_STREAM_CREATE_RESPONSE = "stream_create_response";

    /**
     * Projection used by the query methods. It leaves out _ID, and readers look columns up by name
     * with getColumnIndex rather than by position.
     */
    public static final String[] columns = new String[]{
            COLUMN_CLOUD_URI, COLUMN_LOCAL_URI, COLUMN_THUMB_LOCAL_URI, COLUMN_UPDATED, COLUMN_SAVED, COLUMN_SIZE,
            COLUMN_SESSION_ID, COLUMN_REVISION, COLUMN_STATUS, COLUMN_PENDING_TASK_ID, COLUMN_IS_PENDING_TO_UPLOAD, COLUMN_DEDUPLICATE_STRATEGY, COLUMN_MIMETYPE, COLUMN_STREAM_CREATE_RESPONSE
    };

    /**
     * A single bind slot. The queries in this file bind through their own argument arrays.
     */
    public static String[] args = new String[1];
    /**
     * The same shared one-element argument array.
     */
    public static final String[] selectionArgs = args;

    public OfflineFilesDatabase() {
        // All three fields hold the same helper, so whichever name a caller uses opens the same
        // database.
        helper = dbHelper = openHelper = new DatabaseHelper();
    }

    /**
     * Synchronized so that first calls made at the same time from background threads and the UI
     * thread still create just one instance.
     */
    public static synchronized OfflineFilesDatabase getInstance() {
        if (instance == null) {
            instance = new OfflineFilesDatabase();
        }
        return instance;
    }

    /**
     * Records localUri as a pending upload for cloudUri. If a finished copy (flag 0) exists, its
     * first row is turned into the pending row in place and its old file may be deleted; otherwise
     * a new row is inserted. Existing pending rows for the same Uri are not matched, so two calls
     * insert two pending rows.
     */
    public void saveEntry(Uri cloudUri, Uri localUri, long size, long updated, long saved, String revision, Files.DeduplicateStrategy strategy, String mimeType) {
        SQLiteDatabase dbase = helper.getWritableDatabase();
        // The Uri is inlined rather than bound, so sqlEscapeString quotes it and doubles any
        // single quotes inside it.
        String whereClause = AppHelpers.newBuilder(COLUMN_CLOUD_URI + " = ")
                .append(DatabaseUtils.sqlEscapeString(cloudUri.toString()))
                .append(" AND ").append(COLUMN_IS_PENDING_TO_UPLOAD).append(" = 0 ").toString();

        // Only the first matching row is used; any further finished rows for this Uri stay as they
        // are.
        Cursor cursor = dbase.query(TABLE_NAME, new String[]{_ID, OfflineFilesDatabase.COLUMN_LOCAL_URI}, whereClause, null, null,
                null, null);

        if (cursor.moveToFirst()) {
            dbase.beginTransaction();
            try {
                ContentValues content = buildValues(cloudUri, localUri, size, updated, saved, true, null, strategy, mimeType);
                // Column 0 is _ID, so the update targets exactly the row found and not every row
                // with this cloud Uri.
                String[] rowArgs = new String[]{cursor.getString(0)};
                String oldLocalUri = cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_URI));
                int rowsAffected = dbase.update(TABLE_NAME, content, _ID + " = ?", rowArgs);
                // The update commits at endTransaction whether or not the old file is deleted,
                // since File.delete reports failure only by returning false.
                dbase.setTransactionSuccessful();
                // The old local file is deleted only when the update touched a row and it is not the new file.
                if (rowsAffected > 0 && !localUri.toString().equals(oldLocalUri)) {
                    new File(Uri.parse(oldLocalUri).getPath()).delete();
                }
            } finally {
                dbase.endTransaction();
                cursor.close();
            }
        } else {
            cursor.close();
            // No finished copy exists, so a fresh pending row is inserted alongside any pending
            // rows already kept for this Uri.
            dbase.insert(TABLE_NAME, null, buildValues(cloudUri, localUri, size, updated, saved, true, null, strategy, mimeType));
        }
    }

    /**
     * Builds a full row for insert or update. The pending flag is stored as 1 or 0, while thumb,
     * status, task id and stream response are left unset, so an update keeps their old values.
     */
    public final ContentValues buildValues(Uri cloudUri, Uri localUri, long size, long updated, long saved, boolean pending, String revision, Files.DeduplicateStrategy strategy, String mimeType) {
        ContentValues result = new ContentValues();
        result.put(COLUMN_CLOUD_URI, cloudUri.toString());
        result.put(COLUMN_LOCAL_URI, localUri.toString());
        result.put(COLUMN_SAVED, saved);
        result.put(COLUMN_UPDATED, updated);
        result.put(COLUMN_SIZE, size);
        // session_id is derived from cloudUri through OfflineFileHelper's path mapping, and
        // PendingTaskUpdater later matches rows on it.
        result.put(COLUMN_SESSION_ID, OfflineFileHelper.instance.getPathForUri(cloudUri));
        result.put(COLUMN_REVISION, revision);
        result.put(COLUMN_IS_PENDING_TO_UPLOAD, pending ? 1 : 0);
        result.put(COLUMN_MIMETYPE, mimeType);
        // Leaving the key out when strategy is null keeps an existing value on update and stores
        // NULL on insert.
        if (strategy != null) {
            result.put(COLUMN_DEDUPLICATE_STRATEGY, strategy.toString());
        }

        return result;
    }

    public Cursor queryByCloudUri(Uri cloudUri) {
        if (cloudUri == null) {
            return null;
        }
        // A content Uri is resolved first. The resolved form is kept only when FileOps accepts it
        // as an account root; otherwise the remote account Uri derived from the original is used.
        if ("content".equals(cloudUri.getScheme())) {
            Uri resolvedUri = FileOps.resolveContentUri(cloudUri, false, true);
            if (FileOps.isAccountRoot(resolvedUri)) {
                cloudUri = resolvedUri;
            } else {
                cloudUri = FileOps.getRemoteFilesAccountUri(cloudUri, true);
            }
        }
        // A null Uri, or one still not accepted as an account root, yields null instead of a
        // cursor, so callers must null-check.
        if (! FileOps.isAccountRoot(cloudUri)) {
            return null;
        }

        SQLiteDatabase dbase = helper.getReadableDatabase();
        String whereClause = COLUMN_CLOUD_URI + " = ?";
        String[] whereArgs = new String[]{cloudUri.toString()};

        // Both pending and finished rows match, newest updated first; that first row is the one
        // getLocalUri and getThumbUri read.
        return dbase.query(TABLE_NAME, columns, whereClause, whereArgs, null, null,
                COLUMN_UPDATED + " DESC");
    }

    /**
     * Gets the local Uri for the {@code cloudUri}.
     */
    public Uri getLocalUri(Uri cloudUri, boolean exitIfPendingToUpload) {
        Cursor cursor = queryByCloudUri(cloudUri);
        if (cursor == null) {
            return null;
        }

        String path = null;
        // Only the newest row counts. With a pending row updated at 200 and a finished copy at
        // 100, exitIfPendingToUpload true returns null, and false returns the pending row's local
        // Uri.
        if (cursor.moveToFirst()) {
            boolean isPending = cursor.getLong(cursor.getColumnIndex(COLUMN_IS_PENDING_TO_UPLOAD)) > 0;
            if (exitIfPendingToUpload && isPending) {
                cursor.close();
                return null;
            }
            path = cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_URI));
        }

        cursor.close();
        if (path != null) {
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    /**
     * Same result as queryPending with the same argument.
     */
    public Cursor queryPendingUploads(boolean included) {
        return queryPending(included);
    }

    public Uri getOfflineUri(Uri cloudUri, boolean exitIfPendingToUpload) {
        return getLocalUri(cloudUri, exitIfPendingToUpload);
    }

    public Uri findLocalUri(Uri cloudUri, boolean exitIfPendingToUpload) {
        return getLocalUri(cloudUri, exitIfPendingToUpload);
    }

    public Cursor queryPending(boolean included) {
        SQLiteDatabase dbase = helper.getReadableDatabase();
        // When included is true, only rows with flag 1 are kept; when it is false, no filter
        // applies and finished and pending rows are returned alike.
        String whereClause = included ? (COLUMN_IS_PENDING_TO_UPLOAD + " = ?") : null;
        String[] whereArgs = included ? new String[]{"1"} : null;

        // Grouped by cloud_uri, so each cloud Uri yields a single row, and the rows come oldest
        // updated first.
        return dbase.query(TABLE_NAME, columns, whereClause, whereArgs, COLUMN_CLOUD_URI, null,
                COLUMN_UPDATED);
    }

    /**
     * Returns pending rows for uriToBeDeleted and for every Uri below it, one row per cloud Uri.
     */
    public Cursor queryPendingUnder(Uri uriToBeDeleted) {
        SQLiteDatabase dbase = helper.getReadableDatabase();
        String whereClause = COLUMN_IS_PENDING_TO_UPLOAD + " = ? AND (" + COLUMN_CLOUD_URI + " = ? OR " + COLUMN_CLOUD_URI + " LIKE ?)";

        // Matches the Uri itself and the Uris under it: "acc/dir" matches "acc/dir/a" but not "acc/dir2".
        // Any '%' or '_' inside the Uri also acts as a LIKE wildcard.
        return dbase.query(TABLE_NAME, columns, whereClause, new String[]{"1", uriToBeDeleted.toString(), uriToBeDeleted + "/%"}, COLUMN_CLOUD_URI, null,
                COLUMN_UPDATED);
    }

    /**
     * Parses the stored stream response JSON from the first row holding localUri, and returns null
     * when no row matches.
     */
    public StreamCreateResponse getStreamCreateResponse(Uri localUri) {
        Gson gson = new Gson();
        SQLiteDatabase dbase = helper.getReadableDatabase();
        String whereClause = COLUMN_LOCAL_URI + " = ?";
        String[] whereArgs = new String[]{localUri.toString()};

        Cursor cursor = dbase.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
        StreamCreateResponse r = null;
        if (cursor.moveToFirst()) {
            String json = cursor.getString(cursor.getColumnIndex(COLUMN_STREAM_CREATE_RESPONSE));
            r = gson.fromJson(json, StreamCreateResponse.class);
        }
        IoUtils.closeQuietly(cursor);
        return r;
    }

    /**
     * Reads the thumbnail column of the newest row for cloudUri, and gives null for an unusable
     * Uri, no row or a NULL column.
     */
    public Uri getThumbUri(Uri cloudUri) {
        Cursor cursor = queryByCloudUri(cloudUri);
        if (cursor == null) {
            return null;
        }

        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_LOCAL_URI));
        }

        cursor.close();
        if (path != null) {
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    /**
     * Removes every row for cloudUri, pending or finished, along with their files, and returns the
     * total number of rows deleted; it returns 0 when queryByCloudUri gives no cursor.
     */
    public int deleteByCloudUri(Uri cloudUri) {
        Cursor cursor = queryByCloudUri(cloudUri);
        if (cursor == null) {
            return 0;
        }

        int result = 0;
        // Rows sharing one local Uri are all removed by the first delete, so later iterations
        // return 0 and the total stays correct.
        while (cursor.moveToNext()) {
            result += deleteByLocalUri(Uri.parse(cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_URI))));
        }

        IoUtils.closeQuietly(cursor);

        return result;
    }

    /**
     * Keeps localUri as the offline copy of cloudUri: a row with the pending flag 0, in place of
     * the copies kept before (their files are deleted unless it is the same file).
     */
    public void saveOfflineCopy(Uri cloudUri, Uri localUri, long size, String revision) {
        deleteOfflineCopies(cloudUri, localUri);
        long now = System.currentTimeMillis();
        helper.getWritableDatabase().insert(TABLE_NAME, null,
                buildValues(cloudUri, localUri, size, now, now, false, revision, null, null));
    }

    /**
     * Deletes the offline copies of cloudUri (rows with the pending flag 0) with their files, except
     * the file of keep. Pending uploads stay. Returns the rows deleted.
     */
    public int deleteOfflineCopies(Uri cloudUri, Uri keep) {
        SQLiteDatabase dbase = helper.getWritableDatabase();
        Cursor cursor = dbase.query(TABLE_NAME, new String[]{COLUMN_LOCAL_URI},
                COLUMN_CLOUD_URI + " = ? AND " + COLUMN_IS_PENDING_TO_UPLOAD + " = 0",
                new String[]{cloudUri.toString()}, null, null, null);
        int result = 0;
        while (cursor.moveToNext()) {
            Uri localUri = Uri.parse(cursor.getString(0));
            // Each delete goes by local Uri, so any other row holding that same local Uri,
            // including a pending one, is removed with it.
            result += deleteRowAndFile(localUri, !localUri.equals(keep));
        }
        IoUtils.closeQuietly(cursor);
        return result;
    }

    public int deleteByLocalUri(Uri localUri) {
        return deleteRowAndFile(localUri, true);
    }

    /**
     * Deletes every row whose local Uri equals localUri, escaped and inlined, and returns how many
     * rows went.
     */
    public int deleteRowAndFile(Uri localUri, boolean andFile) {
        SQLiteDatabase dbase = helper.getWritableDatabase();
        String whereClause = AppHelpers.newBuilder(COLUMN_LOCAL_URI + " = ").append(DatabaseUtils.sqlEscapeString(localUri.toString())).toString();

        int result = dbase.delete(TABLE_NAME, whereClause, null);
        // The file goes only when at least one row was removed, so a repeat call for the same Uri
        // returns 0 and leaves the disk untouched.
        if (andFile && result > 0) {
            new File(localUri.getPath()).delete();
        }
        return result;
    }

    /**
     * Sets or, with null, clears the status on every row holding localUri, and returns the number
     * of rows changed.
     */
    public int updateStatus(Uri localUri, String status) {
        SQLiteDatabase dbase = helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put(COLUMN_STATUS, status);
        return dbase.update(TABLE_NAME, values, COLUMN_LOCAL_URI + " = ? ",
                new String[]{localUri.toString()});
    }

    /**
     * Stores taskId on every row holding localUri, pending or finished; the count of changed rows
     * is discarded.
     */
    public void updateTaskId(int taskId, Uri localUri) {
        SQLiteDatabase dbase = helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put(COLUMN_PENDING_TASK_ID, taskId);
        dbase.update(TABLE_NAME, values, COLUMN_LOCAL_URI + " = ?", new String[]{localUri.toString()});
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "offline_files.db";
        /**
         * Raising this runs onUpgrade. Each step is guarded by oldVersion, so a version 1 database
         * receives every added column.
         */
        private static final int DATABASE_VERSION = 3;

        public DatabaseHelper() {
            // Opens the database with the application context from BaseApplication, so it needs no
            // Activity and outlives screens.
            super(BaseApplication.get(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID as INTEGER PRIMARY KEY is the SQLite rowid, and size defaults to -1 when an
            // insert omits it.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," + COLUMN_CLOUD_URI + " TEXT," + COLUMN_LOCAL_URI
                    + " TEXT," + COLUMN_THUMB_LOCAL_URI + " TEXT," + COLUMN_UPDATED + " INTEGER," + COLUMN_SAVED + " INTEGER," + COLUMN_SIZE
                    + " INTEGER DEFAULT -1," + COLUMN_SESSION_ID + " TEXT," + COLUMN_STATUS + " TEXT," + COLUMN_REVISION + " TEXT,"
                    + COLUMN_IS_PENDING_TO_UPLOAD + " INTEGER," + COLUMN_DEDUPLICATE_STRATEGY + " TEXT,"
                    + COLUMN_MIMETYPE + " TEXT,"
                    + COLUMN_PENDING_TASK_ID
                    + " INTEGER,"
                    + COLUMN_STREAM_CREATE_RESPONSE
                    + " TEXT" + ");");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table discards every row, while the local files those
            // rows named stay on disk.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version 1 database opened at version 3 passes both checks: it gains strategy and
            // mimetype here, then the stream response column and, if absent, taks_id below.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_DEDUPLICATE_STRATEGY + " TEXT;");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_MIMETYPE + " TEXT;");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_STREAM_CREATE_RESPONSE + " TEXT;");
                // a database made at version 2 may already hold the task id column
                Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
                // LIMIT 0 returns no rows but still exposes the column names, which is enough to
                // test for the column.
                boolean hasTaskId = c.getColumnIndex(COLUMN_PENDING_TASK_ID) >= 0;
                c.close();
                if (!hasTaskId)
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_PENDING_TASK_ID + " INTEGER;");
            }
        }
    }
}
