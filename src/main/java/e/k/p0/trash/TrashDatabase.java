/*
 * SQLite schema and access helpers for the trash bin. One table holds trash folders, one per
 * storage root path. The other holds trashed entries, each pointing to a folder by its id.
 * DbHelper creates both tables the first time the database is opened. Every read goes through
 * query2, and deleteById builds its selection with buildWhereIn.
 */
package e.k.p0.trash;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fenlerel.android.ui.Debug;

import app.core2.BaseApplication;

public class TrashDatabase {
    private final static String DATABASE_NAME = "TrashBin.db";
    /**
     * onUpgrade is empty, so raising this version changes no existing table.
     */
    private final static int DATABASE_VERSION = 1;
    protected final static String TABLE_FOLDERS = "trash_folders";
    protected final static String FOLDERS_ID = BaseColumns._ID;
    /**
     * Declared UNIQUE in onCreate, so each storage root has at most one folder row.
     */
    protected final static String FOLDERS_ROOT_PATH = "root_path";
    /**
     * Path of the trash folder relative to its root; TrashManager joins it to root_path with
     * Uri.Builder.
     */
    protected final static String FOLDERS_RELATIVE_PATH = "relative_path";

    protected final static String TABLE_ENTRIES = "trash_entries";
    protected final static String ENTRIES_ID = BaseColumns._ID;
    protected final static String ENTRIES_ORIGINAL_NAME = "original_name";
    protected final static String ENTRIES_ORIGINAL_LOCATION = "original_location";
    /**
     * Holds a trash_folders _id; no foreign key constraint is declared for it.
     */
    protected final static String ENTRIES_TRASH_FOLDER_ID = "trash_folder_id";
    protected final static String ENTRIES_NAME_IN_TRASH = "name_in_trash";

    public final SQLiteOpenHelper helper = new DbHelper();

    /**
     * Builds an _id selection with length placeholders, for example 1 gives "_id = ? " and 3 gives
     * "_id in (?, ?, ?) ". Debug.check requires length to be at least 1. Both tables name their
     * key BaseColumns._ID, so the result works on either table.
     */
    public final String buildWhereIn(final int length) {
        Debug.check(length > 0);
        if (1 == length) {
            return FOLDERS_ID + " = ? ";
        }
        StringBuilder result = new StringBuilder(128);
        result.append(FOLDERS_ID + " in (?");
        for (int index = 1; index < length; index++) {
            result.append(", ?");
        }
        result.append(") ");
        return result.toString();
    }

    public long findFolderId(final String rootPath) {
        final String[] PROJECTION_ID = {FOLDERS_ID};
        // Exact, case-sensitive match on the root path. Returns -1 when no row matches.
        final String SELECTION_ROOT_PATH = FOLDERS_ROOT_PATH + " = ? ";
        final String[] selectionArgs = {rootPath};
        Cursor cur = query2(TABLE_FOLDERS, PROJECTION_ID, SELECTION_ROOT_PATH, selectionArgs, null, null, null);
        try {
            return cur.moveToFirst() ? cur.getLong(0) : -1;
        } finally {
            cur.close();
        }
    }

    /**
     * Deletes from trash_entries the row whose _id equals id, and returns the number of rows
     * removed, 0 when none matched.
     */
    public int deleteById(long id) {
        final String whereStatement = buildWhereIn(1);
        final String[] args = new String[]{String.valueOf(id)};
        return helper.getWritableDatabase().delete(TABLE_ENTRIES, whereStatement, args);
    }

    /**
     * Opens the database for reading and returns the query Cursor, which the caller owns and must
     * close.
     */
    public final Cursor query2(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Opens TrashBin.db with the application context from BaseApplication.get().
     */
    public static class DbHelper extends SQLiteOpenHelper {
        public DbHelper() {
            super(BaseApplication.get(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An INTEGER PRIMARY KEY column is SQLite's rowid, so insertOrThrow returns the new
            // _id directly.
            db.execSQL("CREATE TABLE " + TABLE_FOLDERS + " (" +
                    FOLDERS_ID + " INTEGER PRIMARY KEY, " +
                    FOLDERS_ROOT_PATH + " TEXT UNIQUE , " +
                    FOLDERS_RELATIVE_PATH + " TEXT " +
                    ")");
            // name_in_trash is left empty when a row is inserted; TrashManager fills it in once
            // the row's _id is known.
            db.execSQL("CREATE TABLE " + TABLE_ENTRIES + " (" +
                    ENTRIES_ID + " INTEGER PRIMARY KEY, " +
                    ENTRIES_ORIGINAL_NAME + " TEXT, " +
                    ENTRIES_ORIGINAL_LOCATION + " TEXT, " +
                    ENTRIES_TRASH_FOLDER_ID + " INTEGER, " +
                    ENTRIES_NAME_IN_TRASH + " TEXT " +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
