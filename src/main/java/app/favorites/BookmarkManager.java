/*
 * Static entry points for adding, removing, listing, moving and flagging bookmarks, built on the
 * BookmarkDatabase singleton and its uri cache. After changes, most paths store the remote-uri
 * bookmarks as JSON in preferences through persistBookmarks, which lists them via getBookmarks,
 * and broadcast an update intent so listeners reload. Many methods are static synchronized, and
 * addFavorites locks the same class monitor around each save, so those writes do not interleave.
 * isBookmarked answers from the cache when it holds anything and otherwise queries the table. A
 * static initializer registers BookmarkSyncListener so directory updates feed into setShared.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.ObjectsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.updatemanager.DirUpdateManager;

import com.fenlerel.util.IoUtils;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import app.backup.FileOps;
import app.login.PrefUtils;
import app.analytics.events.Analytics;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.eula.EulaUtils;
import app.tasks.VoidTask;
import app.helpers.AppHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class BookmarkManager {

    /**
     * Held by persistBookmarks around listing and storing, in addition to the class monitor.
     */
    public static final Object dbLock = new Object();

    static {
        // Runs when the class is first loaded, so directory updates reach setShared only after
        // something has used BookmarkManager.
        DirUpdateManager.register(BookmarkSyncListener.INSTANCE);
    }

    /**
     * Adds an {@link FileEntry}'s uri to the favorites.
     *
     * @param uri       can be null, in which case, uri will be taken from the {@link FileEntry}.
     * @param statusToast can be null. Otherwise, the text is set on the Toast and it is shown.
     * @param callback  an action to perform after favorites were inserted.
     * @param list      the entries to add as favorites.
     */
    @AnyThread
    public static void addFavorites(@Nullable final Runnable callback,
                                    @Nullable final Uri uri,
                                    final Toast statusToast,
                                    final FileEntry... list) {
        // An explicit uri would be applied to every entry, so several entries combined with one
        // uri go through checkSilently, and the call returns early when that reports true.
        if (Debug.checkSilently(list.length > 1 && uri != null)) {
            return;
        }

        new VoidTask() {
            @Override
            public void doInBackground() {
                for (FileEntry entry : list) {
                    Uri targetUri = uri;
                    if (targetUri == null) {
                        targetUri = entry.getUri();
                    }
                    // Same monitor as the static synchronized methods, including persistBookmarks,
                    // so each save and its JSON refresh do not interleave with those writes.
                    synchronized (BookmarkManager.class) {
                        String name = entry.getName();
                        String ext = entry.getTag2();
                        // The entry's isRoot flag is stored as the directory flag and later
                        // chooses the folder or file wording.
                        boolean isDir = entry.isRoot();
                        long time = System.currentTimeMillis();
                        long size = entry.getQuotaUsed();
                        boolean isAvailableOffline = entry.isSynced();
                        Analytics.logParams(
                                "msexperiment",
                                "name", "addfav",
                                "ext", ext,
                                "dir", isDir);
                        // saveBookmark returns -1 only on a failed insert. An update that matched
                        // no row returns 0, which is not treated as a failure.
                        boolean invalid = BookmarkDatabase.getInstance().saveBookmark(name,
                                targetUri, ext, isDir, time, size, isAvailableOffline, false) < 0L;
                        if (Debug.checkSilentlyWithInfo(invalid, targetUri)) {
                            int code = R.string.failed_to_add_favorite_file;
                            if (isDir)
                                code = R.string.failed_to_add_favorite_folder;
                            // This runs on a worker thread, so the failure toast is posted to the
                            // main handler through CodeRunnable.
                            BaseApplication.mainHandler.post(new CodeRunnable(code));
                        } else {
                            persistBookmarks();
                            broadcastBookmarksUpdated();
                        }
                    }

                    LocalBroadcastManager broadcastManager = DirUpdateManager.localBroadcastManager;
                    // Sent for every entry, whether or not the save succeeded, carrying the target
                    // uri and a favorite flag.
                    final Intent favIntent = new Intent("dir-update");
                    favIntent.putExtra("dir-update-uri", targetUri);
                    favIntent.putExtra("dir-update-fav", true);
                    DirUpdateManager.localBroadcastManager.sendBroadcast(favIntent);
                }
            }

            @Override
            public void onPostExecute() {
                String label;
                // A single entry gets folder or file wording chosen by isRoot. Several entries get
                // a plural message with their count, e.g. 3 items.
                if (list.length <= 1) {
                    if (list[0].isRoot()) {
                        label = BaseApplication.getStringRes(R.string.msg_favorite_added_folder);
                    }
                    else {
                        label = BaseApplication.getStringRes(R.string.msg_favorite_added_file);
                    }
                } else {
                    int size = list.length;
                    label = BaseApplication.getQuantityStringFormatted(
                            R.plurals.fc_bookmarks_items_added, size, size);
                }

                if (statusToast != null) {
                    statusToast.setText(label);
                    statusToast.show();
                }
                else {
                    BaseApplication.showLongToast(label);
                }
                // Runs after the message is shown, from onPostExecute.
                if (callback != null) {
                    callback.run();
                }
            }
        }.start();
    }

    /**
     * Adds the passed entries to the favorites ASYNCHRONOUSLY.
     *
     * @param callback a callback to run after the favorites were inserted.
     * @param entries  the entries to add to the favorites.
     */
    public static void addFavoritesAsync(@Nullable final Runnable callback,
                                         final FileEntry... entries) {
        new FavoriteRemoveTask(entries, null, callback).start();
    }

    /**
     * Same as removeBookmark. invalidate decides whether the stored JSON is rebuilt, and no
     * broadcast is sent in either case.
     */
    public static synchronized boolean removeFavorite(String uri, boolean invalidate) {
        return removeBookmark(uri, invalidate);
    }

    public static synchronized boolean removeBookmark(String uri, boolean invalidate) {
        boolean result = BookmarkDatabase.getInstance().deleteByUri(uri);
        if (invalidate) {
            // persist favorites data
            persistBookmarks();
        }
        return result;
    }

    /**
     * Returns the list of bookmarks, dropping duplicates with the same encoded key.
     *
     * @param fromFcOnly only return bookmarks with a remote uri.
     */
    public static synchronized List<BookmarkInfo> getBookmarks(boolean fromFcOnly) {
        List<BookmarkInfo> result = new ArrayList<>();
        // Maps each encoded key to the first bookmark seen with it. queryAll returns newest first,
        // so the newest copy is the one kept.
        Map<String, BookmarkInfo> fileIds = new HashMap<>();
        Set<String> cachedData = new HashSet<>();
        Cursor bookmarks = null;
        try {
            BookmarkDatabase database = BookmarkDatabase.getInstance();
            bookmarks = database.queryAll();
            while (bookmarks.moveToNext()) {
                BookmarkInfo bookmark = cursorToBookmark(bookmarks);
                Uri uri = bookmark.getUri();
                // With fromFcOnly, non-remote rows are skipped entirely: they are neither returned
                // nor cached.
                if (!fromFcOnly || FileOps.isRemoteUri(uri)) {
                    String encKey = CloudUris.getEncodedKey(uri);
                    // Uris without an encoded key are never deduplicated.
                    if (!TextUtils.isEmpty(encKey)) {
                        // Example: two rows for the same remote file under different uris share
                        // one key. The older row is deleted while the cursor is still open, with
                        // invalidate false so persistBookmarks, which calls this method, is not
                        // re-entered.
                        BookmarkInfo mapped = fileIds.get(encKey);
                        if (mapped != null) {
                            // prevent file id duplicates
                            removeFavorite(uri.toString(), false);
                            continue;
                        }
                        fileIds.put(encKey, bookmark);
                    }
                    result.add(bookmark);
                    cachedData.add(uri.toString());
                }
            }
            // add the current db data to the cache
            synchronized (database.lock) {
                // Only adds entries. Stale entries are not cleared here, unlike in reloadCache.
                database.cachedUris.addAll(cachedData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bookmarks);
        }

        // Every listing, including the one made by persistBookmarks, goes through the stats check.
        sendBookmarkStats(result);
        return result;
    }

    // Returns true if the given URI is already a favorite.
    public static boolean isBookmarked(Uri uri) {
        boolean result = false;
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        synchronized (db.lock) {
            // A non-empty cache is taken as complete and the table is not read. An empty cache may
            // simply not be loaded yet, so that case falls back to a database query.
            if (db.cachedUris.size() > 0) {
                String fId = CloudUris.getEncodedKey(uri);
                result = db.cachedUris.contains(uri.toString());
                // Second chance for remote uris: a bookmark saved under a different uri form still
                // counts if it carries the same encoded key.
                if (!result && !TextUtils.isEmpty(fId)) {
                    // check if any cached Uri's encoded key matches
                    // the one obtained from the given uri
                    String fIdCache;
                    for (String str : db.cachedUris) {
                        fIdCache = "";
                        // the encoded key follows the last '*' in the last path segment
                        if (str != null && str.startsWith(CloudUris.BASE_URI.toString())) {
                            // Example: for a cached BASE_URI/.../Docs*abc/ the trailing slash
                            // moves end back one, the '*' after the last '/' marks the key, and
                            // substring(star+1, end+1) gives abc, which is then uri-decoded.
                            int end = str.length() - 1;
                            if (str.endsWith("/")) {
                                end = str.length() - 2;
                            }
                            int slashIndex = str.lastIndexOf("/", end);
                            int starIndex = str.lastIndexOf("*", end);
                            // The star must come after the last slash. Otherwise fIdCache stays
                            // empty and never equals fId, which is non-empty on this path.
                            if (starIndex >= 0 && starIndex < str.length() && starIndex > slashIndex) {
                                fIdCache = Uri.decode(str.substring(starIndex + 1, end + 1));
                            }
                        }
                        if (ObjectsCompat.equals(fId, fIdCache)) {
                            result = true;
                            break;
                        }
                    }
                }
                return result;
            }
        }

        // cache has no data, prefer reading from db instead
        String uriStr = uri.toString();
        synchronized (db) {
            SQLiteDatabase readableDB = db.dbHelper.getReadableDatabase();
            Cursor c = null;
            try {
                String[] whereArgs = {uriStr};
                // Exact uri match only; encoded-key matching is checked only on the cache path.
                c = readableDB.query(
                        BookmarkDatabase.DbHelper.BOOKMARKS_TABLE_NAME,
                        new String[]{BaseColumns._ID},
                        BookmarkDatabase.URI + " = ?",
                        whereArgs,
                        null, null, null);
                result = c.moveToFirst();
            } finally {
                if (c != null)
                    c.close();
            }
        }

        return result;
    }

    /**
     * Reads columns by name, so the cursor must contain every column in allColumns, as queryAll's
     * cursor does. isDir maps to true only for 1, shared for any positive value, and the offline
     * flag is passed on as its raw int.
     */
    public static BookmarkInfo cursorToBookmark(Cursor c) {
        String name = c.getString(c.getColumnIndexOrThrow(BookmarkDatabase.NAME));
        String uri = c.getString(c.getColumnIndexOrThrow(BookmarkDatabase.URI));
        String ext = c.getString(c.getColumnIndexOrThrow(BookmarkDatabase.EXT));
        int isDir = c.getInt(c.getColumnIndexOrThrow(BookmarkDatabase.IS_DIR));
        long time = c.getLong(c.getColumnIndexOrThrow(BookmarkDatabase.TIME));
        long size = c.getLong(c.getColumnIndexOrThrow(BookmarkDatabase.SIZE));
        int shared = c.getInt(c.getColumnIndexOrThrow(BookmarkDatabase.IS_SHARED));
        int isAvailableOffline = c.getInt(c.getColumnIndexOrThrow(BookmarkDatabase.IS_AVAILABLE_OFFLINE));
        int id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
        return new BookmarkInfo(name, uri, ext, isDir == 1, time, size, shared > 0, isAvailableOffline, id);
    }

    @WorkerThread
    public static void sendBookmarkStats(List<BookmarkInfo> bookmarks) {
        // With the remote flag on, stats are sent on every call. With it off, they are sent at
        // most once, and only after the EULA has been accepted for 30 days (2,592,000,000 ms).
        if (!ConnectConfig.getBoolean("favs")) {
            SharedPreferences prefs = BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE);
            // Send an event once, for users who accepted the EULA at least 30 days ago
            boolean eventSent = prefs.getBoolean("favs-event-sent", false);
            if (eventSent) {
                return;
            }
            if (EulaUtils.isAccepted() && System.currentTimeMillis() - EulaUtils.getAgreeTime() >= TimeUnit.DAYS.toMillis(30)) {
                // The flag is written before the event is sent, so all later calls return early.
                prefs.edit().putBoolean("favs-event-sent", true).apply();
            }
            else {
                return;
            }
        }

        // Fill the stats
        int files = 0;
        int dirs = 0;
        for (BookmarkInfo fc : bookmarks) {
            if (fc.isDirectory) {
                dirs++;
            }
            else {
                files++;
            }
        }
        // eulaAge is the number of milliseconds since the EULA was accepted.
        Analytics.sendNamedExperimentTriple("favs", "eulaAge", System.currentTimeMillis() - EulaUtils.getAgreeTime(), "files", files, "dirs", dirs);
    }

    /**
     * A null target rebuilds the whole cache. A directory uri leaves the cache holding only that
     * directory's direct children.
     */
    public static synchronized void refreshCache(Uri target) {
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        db.reloadCache(target);
    }

    public static int removeBookmarksUnder(String path) {
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        SQLiteDatabase writableDB = db.dbHelper.getWritableDatabase();

        // Plain prefix match with no separator added: path a/b removes a/b/c and also a/bc.
        String[] whereArgs = {AppHelpers.concatStrings(path, "%")};
        int result = writableDB.delete(
                BookmarkDatabase.DbHelper.BOOKMARKS_TABLE_NAME,
                BookmarkDatabase.URI + " LIKE ?",
                whereArgs);

        if (result > 0) {
            synchronized (db.lock) {
                Iterator<String> cachedUris = db.cachedUris.iterator();
                while (cachedUris.hasNext()) {
                    String next = cachedUris.next();
                    // Cache entries are dropped when path occurs anywhere in them, not only at the
                    // start.
                    if (next.contains(path)) {
                        cachedUris.remove();
                    }
                }
            }
        }

        // Persist and broadcast only when something was deleted.
        boolean invalidate = result > 0;
        if (invalidate) {
            persistBookmarks();
            broadcastBookmarksUpdated();
        }
        return result;
    }

    public static synchronized boolean renameBookmarkUri(Uri fromOld, Uri toNew) {
        boolean result = false;
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        // moveBookmark also moves every bookmark below the old uri, and reports true if any row
        // changed.
        if (db.moveBookmark(fromOld.toString(), toNew.toString())) {
            result = true;
            // if a remote uri was renamed, make sure the json is updated in prefs.
            if (FileOps.isRemoteUri(fromOld) || FileOps.isRemoteUri(toNew)) {
                // The stored JSON holds only remote bookmarks, because persistBookmarks lists with
                // fromFcOnly true, so purely local renames skip the rebuild.
                persistBookmarks();
            }
        }
        if (result) {
            broadcastBookmarksUpdated();
        }
        return result;
    }

    /**
     * Rebuilds the JSON from the table on every call, which also removes duplicate keys and may
     * send stats through getBookmarks.
     */
    public static synchronized void persistBookmarks() {
        // store the remote bookmarks as json in prefs
        try {
            synchronized (dbLock) {
                String data = FileHelpers.serializeList(getBookmarks(true));
                // A null serialization leaves the previously stored value in place.
                if (data != null) {
                    PrefUtils.storeValue("BOOKMARKS_LIST", data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent without extras, so receivers must reload the whole list.
     */
    public static void broadcastBookmarksUpdated() {
        final Intent favIntent = new Intent("com.fenlerel.bookmarks.updated");
        BroadcastHelper.broadcastManager.sendBroadcast(favIntent);
    }

    /**
     * Passes null so updateBookmark opens its own database. The cache entry is swapped, but
     * nothing is persisted or broadcast.
     */
    public static synchronized void updateBookmarkData(String oldUri, String newUri,
                                                       String name, long modTime, long size) {
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        db.updateBookmark(oldUri, newUri, name, modTime, size, null);
    }

    /**
     * Changes only IS_SHARED for the exact uri, outside a transaction. Any error is printed and
     * treated as no change; persist and broadcast follow only when a row was updated.
     */
    public static void setShared(String dirUri, boolean shared) {
        boolean success = false;
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        try {
            SQLiteDatabase writableDatabase = db.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(1);
            values.put(BookmarkDatabase.IS_SHARED, shared ? 1 : 0);

            String[] whereArgs = {dirUri};
            int updated = writableDatabase.update(BookmarkDatabase.DbHelper.BOOKMARKS_TABLE_NAME, values,
                    BookmarkDatabase.URI + " = ?", whereArgs);
            success = updated > 0;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (success) {
            persistBookmarks();
            broadcastBookmarksUpdated();
        }
    }

    /**
     * Prefix-rewrites every bookmark under fromOldUri through renameChildren, giving each the same
     * name. No persist or broadcast follows.
     */
    public static synchronized void renameBookmarks(String fromOldUri,
                                                    String toNewUri, String name) {
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        db.renameChildren(fromOldUri, toNewUri, name);
    }
}
