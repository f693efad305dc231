/*
 * Keeps a SQLite table of recently opened entries and serves it to the recents screen. Writes go
 * through saveEntry, deleteByUri, renameRecent or removeFolder. Each write is followed by
 * notifyLoaders, which asks every registered loader to reload on the main thread, and by
 * saveListToSettings, which serializes the remote entries into a preference. RecentsLoader
 * registers itself in the shared loader set while started and reads rows back through
 * getRecentFiles. Reads go through queryAll, newest first.
 */
package app.recents;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.Nullable;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.SimpleRecentFileEntry;
import com.fenlerel.libfilemng.fragment.recent.RecentLocalFileEntry;
import com.fenlerel.libfilemng.fragment.recent.SimpleRecentInfo;

import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import app.backup.UriOps;
import app.files.misc.FileFilters;
import app.ribbon.viewoptions.DirLoader;
import app.login.PrefUtils;
import app.files.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;

public class RecentFilesStore {

    /**
     * Loaders are held weakly, so a loader that never unregisters can still be collected.
     * Iterating the set needs a lock on the set itself, which notifyLoaders takes.
     */
    public static final Set<DirLoader> loaders = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DirLoader, Boolean>()));

    /**
     * Table size above which trimToLimit removes the row with the oldest access time.
     */
    private static final int LIMIT = 20;
    /**
     * Schema version passed to DbHelper. Raising it runs onUpgrade, and lowering it runs
     * onDowngrade, which recreates the table empty.
     */
    private static final int VERSION = 15;
    public static final String[] ID_URI_COLUMNS = new String[]{"_id", "uri"};
    public static final String[] FULL_COLUMNS = new String[]{"name", "uri", "ext", "accessed", "size", "isShared", "isFolder", "mimetype"};
    public static final String[] ID_URI_SHARED_COLUMNS = new String[]{"_id", "uri", "isShared"};
    /**
     * A one-element bind-argument array. The statements here each build their own arguments
     * instead of sharing this one.
     */
    public static String[] idArgs = new String[1];

    /**
     * Shared store used by every static method. Its dbHelper opens one database file.
     */
    public static final RecentFilesStore INSTANCE = new RecentFilesStore();
    /**
     * Serializes saveListToSettings so two threads never build and store the preference string at
     * the same time.
     */
    public static final Object lock = new Object();
    public DbHelper dbHelper = new DbHelper();

    /**
     * Upserts by exact URI. An existing row only gets a new access time, size and share flag; its
     * name, extension, folder flag and mime type stay as first recorded. A new row gets all
     * columns, with the extension lowercased. With hasAccessTime false the time is the current
     * clock, not accessTime. Trimming runs inside the same transaction, so an insert that pushes
     * the count to 21 ends with 20 rows.
     */
    public static void saveEntry(SQLiteDatabase db, String fileName, String uri, String fileExtensionOrMime, boolean hasAccessTime, long accessTime, long fileSize, boolean currentShareStatus, boolean isFolder, String mimeType) {
        long now = System.currentTimeMillis();
        long time = hasAccessTime ? accessTime : now;

        // The lookup runs before the transaction starts. It only reads the _id, which the update
        // uses as its key.
        Cursor cursor = db.query("simple_recent_files", ID_URI_COLUMNS,
                "uri = " + DatabaseUtils.sqlEscapeString(uri),
                null, null, null, null, null);
        db.beginTransaction();
        try {
            // TODO use bindings!
            if (cursor.moveToFirst()) {
                ContentValues updateVals = new ContentValues(3);
                updateVals.put("accessed", time);
                updateVals.put("size", fileSize);
                updateVals.put("isShared", currentShareStatus ? 1 : 0);
                db.update("simple_recent_files", updateVals, "_id = ?", new String[]{cursor.getString(0)});
            } else {
                fileExtensionOrMime = fileExtensionOrMime != null ? fileExtensionOrMime.toLowerCase(Locale.ENGLISH) : fileExtensionOrMime;
                ContentValues insertVals = new ContentValues(6);
                insertVals.put("name", fileName);
                insertVals.put("uri", uri);
                insertVals.put("ext", fileExtensionOrMime);
                insertVals.put("accessed", time);
                insertVals.put("size", fileSize);
                insertVals.put("isShared", currentShareStatus ? 1 : 0);
                insertVals.put("isFolder", isFolder ? 1 : 0);
                insertVals.put("mimetype", mimeType);

                db.insert("simple_recent_files", null, insertVals);
            }
            trimToLimit(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            cursor.close();
        }

    }

    /**
     * Deletes only the single oldest row, and only when the count exceeds LIMIT. For example, 21
     * rows become 20, but 25 rows become 24. It keeps the table bounded only when it runs after
     * every insert.
     */
    public static void trimToLimit(SQLiteDatabase db) {
        Cursor cursor = db.query("simple_recent_files", ID_URI_SHARED_COLUMNS, null, null, null, null, "accessed ASC", null);
        try {
            int size = cursor.getCount();
            if (size > LIMIT) {
                cursor.moveToFirst();
                db.delete("simple_recent_files", "_id = ?", new String[]{cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes each row whose URI UriOps reports as remote. Shared rows are kept when
     * skipSharedFiles is true. Local rows are never touched here.
     */
    public static void removeMissingFiles(SQLiteDatabase db, boolean skipSharedFiles) {
        Cursor cursor = db.query("simple_recent_files", ID_URI_SHARED_COLUMNS, null, null, null, null, "accessed ASC", null);
        try {
            while (cursor.moveToNext()) {
                String[] rowArgs = new String[]{cursor.getString(0)};
                String uri = cursor.getString(1);
                int isShared = cursor.getInt(2);
                if (skipSharedFiles && isShared == 1) {
                    continue;
                }
                boolean isRemote = UriOps.isRemoteUri(Uri.parse(uri));
                if (!isRemote)
                    continue;

                db.delete("simple_recent_files", "_id = ?", rowArgs);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A content URI may have been recorded either as given or in its resolved form, so both
     * strings are deleted. The settings list is rewritten only if at least one row went away.
     * deleteByUri already notifies the loaders.
     */
    public static void removeUri(Uri uri) {

        Uri contentUri = null;
        if ("content".equals(uri.getScheme())) {
            contentUri = UriOps.resolveContentUriFull(uri, true, true);
        }

        int deletedCount = 0;
        deletedCount += INSTANCE.deleteByUri(uri.toString());
        if (contentUri != null) {
            deletedCount += INSTANCE.deleteByUri(contentUri.toString());
        }

        if (deletedCount > 0) {
            INSTANCE.saveListToSettings();
        }
    }

    /**
     * A moved or renamed entry keeps its recent row under newUri; a non-null name replaces the
     * stored name.
     */
    public static void renameRecent(String oldUri, String newUri, @Nullable String name) {
        SQLiteDatabase db = INSTANCE.dbHelper.getWritableDatabase();
        ContentValues vals = new ContentValues(2);
        vals.put("uri", newUri);
        if (name != null)
            vals.put("name", name);
        // Every row whose URI equals oldUri exactly is moved. Nothing is notified or saved when no
        // row matched.
        int updated = db.update("simple_recent_files", vals, "uri = ?", new String[]{oldUri});
        if (updated > 0) {
            INSTANCE.notifyLoaders();
            INSTANCE.saveListToSettings();
        }
    }

    /**
     * Deletes every row under the folder by URI prefix. The trailing slash stops "x/docs" from
     * also removing "x/docs2/...". A row stored as the folder URI without that slash is not
     * matched.
     */
    public static void removeFolder(String folderUri) {
        SQLiteDatabase db = RecentFilesStore.INSTANCE.dbHelper.getWritableDatabase();

        if (!folderUri.endsWith("/"))
            folderUri = folderUri + "/";

        String escaped = folderUri.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        db.delete("simple_recent_files", "uri LIKE ? ESCAPE '\\'", new String[]{escaped + "%"});

        INSTANCE.notifyLoaders();
        INSTANCE.saveListToSettings();
    }

    /**
     * Builds file entries, newest first. It must run off the main thread, because it checks files
     * on disk and may open archives.
     */
    public static List<FileEntry> getRecentFiles() {
        Debug.check(!NetworkUtils.isOnMainThread());
        ArrayList<FileEntry> fileList = new ArrayList<>();
        Cursor query = INSTANCE.queryAll();
        if (query.moveToFirst()) {
            do {
                Uri uri = Uri.parse(query.getString(query.getColumnIndex("uri")));
                String name = query.getString(query.getColumnIndex("name"));
                String ext = query.getString(query.getColumnIndex("ext"));

                long lastAccessed = query.getLong(query.getColumnIndex("accessed"));
                long size = query.getLong(query.getColumnIndex("size"));
                boolean isShared = 1 == query.getInt(query.getColumnIndex("isShared"));
                boolean isFolder = (query.getInt(query.getColumnIndex("isFolder")) == 1);
                String mimeType = query.getString(query.getColumnIndex("mimetype"));
                String scheme = uri.getScheme();
                // A local file is listed only while it still exists and passes the visibility
                // filter. Its row stays in the table even when it is skipped.
                if (scheme.equals("file")) {
                    File file = new File(uri.getPath());
                    if (file.exists() && FileFilters.isVisibleFile((File) file)) {
                        fileList.add(new RecentLocalFileEntry(file, lastAccessed, uri));
                    }
                } else if (UriOps.isRemoteUri(uri) ||
                        scheme.equals("storage") || scheme.equals("content")) {
                    // Remote, storage and content rows are rebuilt from the stored columns alone,
                    // without touching the source.
                    fileList.add(new SimpleRecentFileEntry(uri, name, ext, size, lastAccessed, isFolder, isShared, mimeType));
                } else if (scheme.equals("zip") || scheme.equals("rar")) {
                    // Archive rows are resolved live, and skipped when UriOps returns no entry.
                    // Rows with any other scheme are never listed.
                    FileEntry entry = UriOps.getEntry(uri, null);
                    if (entry != null)
                        fileList.add(new SimpleRecentFileEntry(entry, lastAccessed));
                }
            }
            while (query.moveToNext());
        }
        query.close();
        return fileList;
    }

    /**
     * Returns lightweight info records, newest first. With excludeLocalFiles true, only rows that
     * UriOps reports as remote are returned, since the storage case below then also needs
     * isRemote. Content rows are never included.
     */
    public static List<SimpleRecentInfo> getRecentInfos(boolean excludeLocalFiles) {
        ArrayList<SimpleRecentInfo> fileInfoList = new ArrayList<SimpleRecentInfo>();

        Cursor query = INSTANCE.queryAll();
        if (query.moveToFirst()) {
            do {
                String uriStr = query.getString(query.getColumnIndex("uri"));
                Uri uri = Uri.parse(uriStr);
                String name = query.getString(query.getColumnIndex("name"));
                String ext = query.getString(query.getColumnIndex("ext"));
                long lastAccessed = query.getLong(query.getColumnIndex("accessed"));
                long fileSize = query.getLong(query.getColumnIndex("size"));
                boolean isShared = query.getInt(query.getColumnIndex("isShared")) == 1;
                boolean isFolder = query.getInt(query.getColumnIndex("isFolder")) == 1;
                String mimeType = query.getString(query.getColumnIndex("mimetype"));
                String scheme = uri.getScheme();
                boolean isRemote = UriOps.isRemoteUri(uri);
                if (scheme.equals("file") && !excludeLocalFiles) {
                    File file = new File(uri.getPath());
                    if (file.exists() && FileFilters.isVisibleFile((File) file)) {
                        fileInfoList.add(new SimpleRecentInfo(name, ext, uriStr, lastAccessed, fileSize, isShared, isFolder, mimeType));
                    }
                } else {
                    if (isRemote || scheme.equals("storage")) {
                        // An empty stored extension is derived from the name, so a row named
                        // "a.pdf" with no ext yields "pdf".
                        if (ext == null || ext.length() <= 0) {
                            ext = FileUtils2.getFileExtension(name);
                        }
                        if (isRemote || !excludeLocalFiles) {
                            fileInfoList.add(new SimpleRecentInfo(name, ext, uriStr, lastAccessed, fileSize, isShared, isFolder, mimeType));
                        }
                    }
                }

            }
            while (query.moveToNext());
        }
        query.close();
        return fileInfoList;
    }

    /**
     * Records a file opened through an intent. Size is known only for content URIs and stays -1
     * otherwise. The entry is always recorded as a non-folder.
     */
    public void addFromIntent(Intent i, Uri uri) {
        long fileSize = -1;
        if ("content".equals(uri.getScheme())) {
            fileSize = UriOps.getContentSize(uri);
        }

        String name = UriOps.getFileName(uri);
        String uriStr = uri.toString();
        String ext = UriOps.getMimeExtension(uri);
        boolean isShared = false;
        // If reading the share extra throws, the error is logged, the intent's extras are replaced
        // with none, and isShared stays false.
        if (i != null && i.getData() != null) {
            try {
                if (i.hasExtra("com.fenlerel.office.OfficeIntent.IS_SHARED")) {
                    isShared = i.getBooleanExtra("com.fenlerel.office.OfficeIntent.IS_SHARED", false);
                }
            } catch (Throwable th) {
                Debug.logException(th);
                i.replaceExtras((Bundle) null);
            }
        }
        String mimeType = UriOps.getIntentMimeType(i);
        INSTANCE.addRecent(name, uriStr, ext, fileSize, isShared, false, mimeType);
    }

    /**
     * Records an opened entry in the recent list (name, uri, extension, size, share state, folder
     * flag and type taken from the entry).
     */
    public static void markRecentlyOpened(@Nullable FileEntry entry) {
        // A null entry is ignored, so callers may pass a failed lookup straight in.
        if (entry == null) {
            return;
        }
        INSTANCE.addRecent(entry.getName(), entry.getUri().toString(), entry.getExtension(), entry.getSize2(),
                entry.isShared(), entry.isDirectory(), entry.getMimeType());
    }

    /**
     * Passes hasAccessTime false, so the row is stamped with the current time and moves to the top
     * of queryAll's order.
     */
    public void addRecent(String name, String uri, String ext, long size, boolean isShared, boolean isFolder, String mimeType) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        saveEntry(db, name, uri, ext, false, 0, size, isShared, isFolder, mimeType);
        notifyLoaders();
        INSTANCE.saveListToSettings();
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("simple_recent_files", FULL_COLUMNS, null, null, null, null, "accessed DESC");
        return cursor;
    }

    /**
     * The reload is posted to the main handler, so callers on any thread can notify. Each loader's
     * onContentChanged runs there.
     */
    public final void notifyLoaders() {
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (loaders) {
                    for (DirLoader loader : loaders)
                        loader.onContentChanged();
                }
            }
        });
    }

    /**
     * Creates the recents table in the application-wide database file. Upgrades add columns step
     * by step, and a downgrade recreates the table.
     */
    public static class DbHelper extends SQLiteOpenHelper {
        public DbHelper() {
            super(BaseApplication.get(), "simple_recent_files.db", null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE simple_recent_files (_id INTEGER PRIMARY KEY,name TEXT,ext TEXT,uri TEXT,accessed INTEGER,size INTEGER DEFAULT -1,isShared INTEGER DEFAULT 0,isFolder INTEGER DEFAULT 0,mimetype TEXT,state BLOB);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases from version 1 or earlier are rebuilt empty. The return skips the later
            // column additions, which the new table already has.
            if (oldVersion <= 1) {
                db.execSQL("DROP TABLE IF EXISTS simple_recent_files;");
                db.execSQL("CREATE TABLE simple_recent_files (_id INTEGER PRIMARY KEY,name TEXT,ext TEXT,uri TEXT,accessed INTEGER,size INTEGER DEFAULT -1,isShared INTEGER DEFAULT 0,isFolder INTEGER DEFAULT 0,mimetype TEXT,state BLOB);");
                return;
            }
            // The steps are cumulative. A database at version 10 gets size, isShared, the cleanup,
            // isFolder and mimetype in order.
            if (oldVersion <= 10) {
                db.execSQL("ALTER TABLE simple_recent_files ADD size INTEGER DEFAULT -1;");
            }
            if (oldVersion <= 11) {
                db.execSQL("ALTER TABLE simple_recent_files ADD isShared INTEGER DEFAULT 0;");
            }
            if (oldVersion <= 12) {
                //Remove sugarsync recent files
                try {
                    // Rows whose resolved URI has the account scheme and the authority tested
                    // below are collected first, then deleted by _id after the cursor closes. Any
                    // failure, for a single row or for the whole step, is swallowed so the upgrade
                    // goes on.
                    ArrayList<String> list = null;
                    Cursor cursor = db.query("simple_recent_files",
                            new String[]{"_id", "uri"}, "uri LIKE 'account://%' OR uri LIKE 'content://%' ",
                            null, null, null, null);
                    try {
                        while (cursor.moveToNext()) {
                            try {
                                String uri = cursor.getString(1);
                                if (uri == null)
                                    continue;
                                Uri parsedUri = UriOps.resolveContentUriOrSelf(Uri.parse(uri), true);
                                if (parsedUri != null && "account".equals(parsedUri.getScheme()) &&
                                        TextUtils.equals(parsedUri.getAuthority(), "com.sugarsync")) {
                                    String id = cursor.getString(0);
                                    if (id == null)
                                        continue;
                                    if (list == null)
                                        list = new ArrayList<String>();
                                    list.add(id);
                                }
                            } catch (Throwable ignorable) {
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                    if (list != null) {
                        for (int i = 0, size = list.size(); i < size; ++i) {
                            try {
                                db.delete("simple_recent_files", "_id = " + list.get(i), null);
                            } catch (Throwable ignorable) {
                            }
                        }
                    }
                } catch (Throwable ignorable) {
                }
            }
            if (oldVersion <= 13) {
                db.execSQL("ALTER TABLE simple_recent_files ADD isFolder INTEGER DEFAULT 0;");
            }
            if (oldVersion <= 14) {
                db.execSQL("ALTER TABLE simple_recent_files ADD mimetype TEXT;");
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
            // Recreates the table; the default implementation throws an exception
            db.execSQL("DROP TABLE IF EXISTS simple_recent_files;");
            db.execSQL("CREATE TABLE simple_recent_files (_id INTEGER PRIMARY KEY,name TEXT,ext TEXT,uri TEXT,accessed INTEGER,size INTEGER DEFAULT -1,isShared INTEGER DEFAULT 0,isFolder INTEGER DEFAULT 0,mimetype TEXT,state BLOB);");
        }
    }

    /**
     * Matches the escaped URI exactly. Loaders are notified even when nothing was deleted, and the
     * count tells callers whether to save.
     */
    public int deleteByUri(String uriStr) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleted = db.delete("simple_recent_files",
                "uri = " + DatabaseUtils.sqlEscapeString(uriStr),
                null);

        notifyLoaders();
        return deleted;
    }

    /**
     * Only remote rows reach the preference, because getRecentInfos is called with true. A null
     * serialization leaves the stored value unchanged, and serialization errors are only printed.
     */
    public final void saveListToSettings() {
        try {
            synchronized (lock) {
                String recentsString = FileHelpers.serializeList(getRecentInfos(true));
                if (recentsString != null) {
                    PrefUtils.storeValue("RECENT_FILES_LIST", recentsString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
