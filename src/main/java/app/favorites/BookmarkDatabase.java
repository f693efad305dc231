/*
 * Keeps bookmarks in a SQLite table reached through a process-wide singleton, and mirrors the
 * bookmarked uri strings in an in-memory set guarded by lock. Each write runs inside a transaction
 * that is ended by endTransactionQuietly. saveBookmark inserts, deleteByUri and updateBookmark
 * keep the cache in step when they change rows, while reloadCache rebuilds it from the table,
 * either fully or for the direct children of one path. Moves and renames rewrite a bookmark's
 * stored uri, and those of bookmarks under it, by replacing a prefix. The nested DbHelper creates
 * the table and migrates it between schema versions.
 */
package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;
import app.backup.FileOps;
import app.helpers.AppHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class BookmarkDatabase {

    // Column names.
    static final String NAME = "name";
    static final String URI = "uri";
    static final String EXT = "ext";
    static final String IS_DIR = "isDir";
    static final String TIME = "time";
    static final String SIZE = "size";
    static final String IS_SHARED = "isShared";
    static final String IS_SYNCED = "isSynced";
    static final String IS_AVAILABLE_OFFLINE = "isAvailableOffline";

    /**
     * Projection for existence checks and child lookups. Callers read the id at position 0 and the
     * uri at position 1, so the order must not change.
     */
    public static final String[] uriProjection = {BaseColumns._ID, URI};
    /**
     * Every column, returned by queryAll. cursorToBookmark looks these up by name, so it needs all
     * of them present but not in any particular order.
     */
    public static final String[] allColumns = {
            NAME,
            URI,
            EXT,
            IS_DIR,
            TIME,
            SIZE,
            IS_SHARED,
            IS_SYNCED,
            IS_AVAILABLE_OFFLINE,
            BaseColumns._ID};

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static BookmarkDatabase instance;

    /**
     * Synchronized so that concurrent first calls create only one instance and one DbHelper.
     */
    public static synchronized BookmarkDatabase getInstance() {
        if (instance == null) {
            instance = new BookmarkDatabase();
        }
        return instance;
    }

    // Helper object.
    public DbHelper dbHelper;
    // Used to lock on before cache operations.
    public final Object lock = new Object();

    // Cache used to check if an uri is bookmarked.
    public Set<String> cachedUris = new HashSet<>();

    /**
     * Creating the helper does not open the database file; the first getWritableDatabase or
     * getReadableDatabase call opens it.
     */
    public BookmarkDatabase() {
        this.dbHelper = new DbHelper();
    }

    /**
     * Inserts or updates a bookmark. Caches it if URI doesn't exist.
     */
    public long saveBookmark(String name,
                             Uri uri,
                             String ext,
                             boolean isDir,
                             long time,
                             long size,
                             boolean shared,
                             boolean synced) {
        // The uri text is the lookup key. A row with the same text is updated in place; otherwise
        // a new row is inserted.
        String uriStr = uri.toString();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // sqlEscapeString wraps the uri in quotes and doubles any embedded single quotes, so the
        // value stays one SQL string literal.
        Cursor c = db.query(
                DbHelper.BOOKMARKS_TABLE_NAME,
                BookmarkDatabase.uriProjection,
                AppHelpers.newBuilder(URI + " = ").append(DatabaseUtils.sqlEscapeString(uriStr)).toString(),
                null, null, null, null, null);
        db.beginTransaction();

        // Becomes the affected row count on the update path, or the new row id on insert, which
        // SQLiteDatabase.insert reports as -1 on failure.
        long id = 0L;
        try {
            if (c.moveToFirst()) {
                // URI is left out because it already matches. The other seven columns are
                // overwritten, and IS_AVAILABLE_OFFLINE keeps its stored value.
                ContentValues values = new ContentValues(7);
                values.put(NAME, name);
                values.put(EXT, ext);
                values.put(IS_DIR, isDir ? 1 : 0);
                values.put(TIME, time);
                values.put(SIZE, size);
                values.put(IS_SHARED, shared ? 1 : 0);
                values.put(IS_SYNCED, synced ? 1 : 0);
                // Updates by primary key taken from the first matching row, so only that one row
                // changes even if several rows share the uri.
                String[] whereArgs = {c.getString(0)}; // _id column
                id = db.update(DbHelper.BOOKMARKS_TABLE_NAME, values, BaseColumns._ID + " = ?", whereArgs);
            } else {
                id = db.insert(DbHelper.BOOKMARKS_TABLE_NAME, null, buildValues(name, uriStr, ext, isDir, time, size, shared, synced));
                // Only a successful insert (id > 0) adds to the cache; the update branch leaves
                // the cache alone.
                if (id > 0) {
                    addToCache(uriStr);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // If an exception skipped setTransactionSuccessful, endTransaction rolls the change
            // back. The cursor is closed afterwards either way.
            endTransactionQuietly(db);
            IoUtils.closeQuietly(c);
        }
        return id;
    }

    /**
     * The cache is a set, so adding the same uri again has no effect.
     */
    public final void addToCache(String uriStr) {
        synchronized (lock) {
            cachedUris.add(uriStr);
        }
    }

    /**
     * Builds the full row for an insert. Booleans are stored as 1 or 0, and IS_AVAILABLE_OFFLINE
     * is omitted, so the column default of 0 applies.
     */
    public final ContentValues buildValues(String name,
                                           String uriStr,
                                           String ext,
                                           boolean isDir,
                                           long time,
                                           long size,
                                           boolean shared,
                                           boolean synced) {

        ContentValues values = new ContentValues(8);
        values.put(NAME, name);
        values.put(URI, uriStr);
        values.put(EXT, ext);
        values.put(IS_DIR, isDir ? 1 : 0);
        values.put(TIME, time);
        values.put(SIZE, size);
        values.put(IS_SHARED, shared ? 1 : 0);
        values.put(IS_SYNCED, synced ? 1 : 0);
        return values;
    }

    /**
     * Deletes every row whose uri equals uriStr exactly and reports whether at least one was
     * removed. The cache entry is dropped only when rows were deleted, so a uri that is absent
     * from the table leaves the cache unchanged.
     */
    public boolean deleteByUri(String uriStr) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success = false;
        try {
            String[] whereArgs = {uriStr};
            int deletedRows = db.delete(DbHelper.BOOKMARKS_TABLE_NAME, URI + " = ?", whereArgs);
            success = deletedRows > 0;
            if (success) {
                synchronized (lock) {
                    cachedUris.remove(uriStr);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            endTransactionQuietly(db);
        }
        return success;
    }

    /**
     * Queries all bookmarks, one row per uri, newest first. You should close the returned cursor yourself.
     */
    public Cursor queryAll() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Arguments are distinct, table, columns, selection, args, groupBy, having, orderBy and
        // limit. No filter and no limit are applied.
        return db.query(true, DbHelper.BOOKMARKS_TABLE_NAME, allColumns,
                null, null, URI, null, TIME + " DESC", null);
    }

    /**
     * Reloads the bookmarks cache. If a path is specified, it will only cache bookmarks directly
     * under that path.
     */
    public void reloadCache(@Nullable Uri parentPath) {
        String path = null;
        synchronized (lock) {
            // Cleared before reading. With a path, the cache ends up holding only that directory's
            // direct children, not every bookmark.
            cachedUris.clear();
        }
        Cursor c;
        if (parentPath != null) {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            path = parentPath.toString();
            // Adds a trailing slash so the LIKE prefix matches only entries below the directory.
            // For example, x/docs becomes x/docs/ and the pattern becomes x/docs/%.
            if (path.charAt(path.length() - 1) != '/') {
                path = AppHelpers.newBuilder(path).append(File.separator).toString();
            }
            String[] whereArgs = {AppHelpers.concatStrings(path, "%")};
            c = db.query(
                    DbHelper.BOOKMARKS_TABLE_NAME,
                    new String[]{URI},
                    URI + " LIKE ?",
                    whereArgs,
                    null, null, null);
        } else {
            c = queryAll();
        }

        while (c.moveToNext()) {
            String currentUri = c.getString(c.getColumnIndexOrThrow(URI));
            if (parentPath != null) {
                // index is the position of the trailing slash. A row counts as a direct child only
                // when no further '/' follows it. For path a/b/, a/b/c.txt is cached but
                // a/b/d/e.txt is not.
                int index = path.lastIndexOf('/');
                if (currentUri.indexOf('/', index + 1) == -1)
                {
                    addToCache(currentUri);
                }
            } else {
                addToCache(currentUri);
            }
        }
        c.close();
    }

    /**
     * Moves the row at fromOldUri to toNewUri and resets its name from the new uri's last segment.
     * It then recurses for each bookmark whose uri starts with fromOldUri plus a slash, so every
     * level below is rewritten. Returns true if any row changed.
     */
    public boolean moveBookmark(String fromOldUri, String toNewUri) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        boolean result = false;
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues(1);
            values.put(NAME, FileOps.getFileName(Uri.parse(toNewUri)));
            values.put(URI, toNewUri);

            String[] whereArgs = {fromOldUri};
            int updatedRows = db.update(DbHelper.BOOKMARKS_TABLE_NAME, values, URI + " = ?",
                    whereArgs);

            // The top-level update commits in its own transaction before any descendant is
            // touched, so a later failure does not undo it.
            db.setTransactionSuccessful();

            result |= updatedRows > 0;
        } finally {
            endTransactionQuietly(db);
        }

        // move the bookmarks below the old uri as well
        db = this.dbHelper.getWritableDatabase();
        // The "/%" suffix finds only children. When moving docs, a sibling such as docs2 is not
        // matched.
        String[] whereArgs = {AppHelpers.concatStrings(fromOldUri, "/%")};
        Cursor cursor = null;
        try {
            cursor = db.query(DbHelper.BOOKMARKS_TABLE_NAME, uriProjection, URI + " LIKE ? ",
                    whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String oldUri = cursor.getString(1);
                    // LIKE treats '_' and '%' in the old uri as wildcards and ignores ASCII case,
                    // so each match is re-checked with an exact prefix test.
                    if (!oldUri.startsWith(fromOldUri + "/")) {
                        continue;
                    }
                    // Prefix replacement: moving a/docs to a/files turns a/docs/x/y into
                    // a/files/x/y. The recursive call also handles this child's own descendants.
                    String newUri = toNewUri + oldUri.substring(fromOldUri.length());
                    boolean update = moveBookmark(oldUri, newUri);
                    result |= update;
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return result;
    }
    /**
     * Updates the name of a bookmark.
     */
    public void renameBookmark(String uri, String newName) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues(1);
            values.put(NAME, newName);
            String[] whereArgs = {uri};
            // Only NAME changes for rows with exactly this uri, so the cache, which holds uris,
            // needs no update.
            db.update(DbHelper.BOOKMARKS_TABLE_NAME, values, URI + " = ?", whereArgs);

            db.setTransactionSuccessful();
        } finally {
            endTransactionQuietly(db);
        }
    }

    /**
     * Every transaction in this class ends here. Anything thrown by endTransaction is printed and
     * swallowed, so the finally blocks never replace an earlier exception.
     */
    public final void endTransactionQuietly(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Updates an entry's uri, size and modification date.
     */
    public long updateBookmark(String oldUri,
                               String newUri,
                               String name,
                               long time,
                               long size,
                               @Nullable SQLiteDatabase db) {
        // Callers that already hold a database, such as renameChildren, pass it in to reuse the
        // same connection. Null opens the helper's writable database.
        if (db == null) {
            db = this.dbHelper.getWritableDatabase();
        }

        db.beginTransaction();

        // Holds the number of rows updated.
        long result = 0L;
        try {
            ContentValues values = new ContentValues(4);
            values.put(URI, newUri);
            values.put(NAME, name);
            values.put(TIME, time);
            values.put(SIZE, size);
            String[] whereArgs = {oldUri};
            result = db.update(DbHelper.BOOKMARKS_TABLE_NAME, values, URI + " = ?", whereArgs);
            // The cache is swapped only when a row changed, so an unknown oldUri leaves the cache
            // as it was.
            if (result > 0L) {
                synchronized (lock) {
                    cachedUris.remove(oldUri);
                }
                addToCache(newUri);
            }

            db.setTransactionSuccessful();
        } finally {
            endTransactionQuietly(db);
        }
        return result;
    }

    /**
     * Rewrites every bookmark whose uri starts with oldPath so it starts with newPath instead.
     * Each row gets the same name, the current time and size 0, and goes through updateBookmark so
     * the cache follows. For example, oldPath a/x and newPath a/y turn a/x/f into a/y/f.
     */
    public void renameChildren(String oldPath, String newPath, String name) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String escapedOldPath = DatabaseUtils.sqlEscapeString(oldPath);
        String escapedNewPath = DatabaseUtils.sqlEscapeString(newPath);
        // the raw paths are compared against the stored uris
        String pathRemove = oldPath;
        String pathAdd = newPath;

        String[] whereArgs = {AppHelpers.concatStrings(oldPath, "%")};

        Cursor c = db.query(
                DbHelper.BOOKMARKS_TABLE_NAME,
                new String[]{URI, NAME},
                URI + " LIKE ?",
                whereArgs,
                null, null, null);

        while (c.moveToNext()) {
            String initialUri = c.getString(c.getColumnIndexOrThrow(URI));
            // Re-checked with startsWith because LIKE wildcards and case folding can match rows
            // that do not really start with oldPath.
            if (initialUri.startsWith(pathRemove)) {
                String newUri = pathAdd + initialUri.substring(pathRemove.length());
                updateBookmark(initialUri, newUri, name, System.currentTimeMillis(), 0L, db);
            }
        }

        c.close();
    }

    /**
     * One-element argument array; the queries here build their own local arrays instead.
     */
    public static String[] whereArgs = new String[1];

    /**
     * Helper for bookmarks.db
     */
    public static class DbHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "bookmarks.db";
        /**
         * Raising this triggers onUpgrade on existing databases; lowering it triggers onDowngrade,
         * which drops all bookmarks.
         */
        private static final int DB_VERSION = 4;

        static final String BOOKMARKS_TABLE_NAME = "bookmarks";

        /**
         * Uses the application context, so the helper is not tied to any one screen.
         */
        public DbHelper() {
            super(BaseApplication.get(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // New databases get the current version-4 schema here directly, and onUpgrade is not
            // run for them.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + BOOKMARKS_TABLE_NAME +
                    " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NAME + " TEXT," +
                    URI + " TEXT," +
                    EXT + " TEXT," +
                    IS_DIR + " INTEGER," +
                    TIME + " INTEGER," +
                    SIZE + " INTEGER," +
                    IS_SHARED + " INTEGER DEFAULT 0," +
                    IS_SYNCED + " INTEGER DEFAULT 0," +
                    IS_AVAILABLE_OFFLINE + " INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Add new columns for upgrades
            if (oldVersion < 2) {
                // The version checks are cumulative. From version 1 all three blocks run; from
                // version 3 only the last one runs. Rows older than version 2 get NULL time and
                // size.
                db.execSQL("ALTER TABLE " + BOOKMARKS_TABLE_NAME + " ADD " + TIME + " INTEGER ;");
                db.execSQL("ALTER TABLE " + BOOKMARKS_TABLE_NAME + " ADD " + SIZE + " INTEGER ;");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + BOOKMARKS_TABLE_NAME + " ADD " + IS_SHARED + " INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE " + BOOKMARKS_TABLE_NAME + " ADD " + IS_SYNCED + " INTEGER DEFAULT 0;");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE " + BOOKMARKS_TABLE_NAME + " ADD " + IS_AVAILABLE_OFFLINE + " INTEGER DEFAULT 0;");
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Recreate the table, dropping the old data.
            db.execSQL("DROP TABLE IF EXISTS " + BOOKMARKS_TABLE_NAME + ";");
            // This is the same statement as onCreate, so both must be changed together when the
            // schema changes.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + BOOKMARKS_TABLE_NAME +
                    " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NAME + " TEXT," +
                    URI + " TEXT," +
                    EXT + " TEXT," +
                    IS_DIR + " INTEGER," +
                    TIME + " INTEGER," +
                    SIZE + " INTEGER," +
                    IS_SHARED + " INTEGER DEFAULT 0," +
                    IS_SYNCED + " INTEGER DEFAULT 0," +
                    IS_AVAILABLE_OFFLINE + " INTEGER DEFAULT 0);");
        }
    }
}
