/*
 * Rebuilds local stores from lists kept under preference keys, in one fixed sequence meant for a
 * worker thread, as the annotation says. The order is: bookmarks, then the group configuration,
 * chat metadata, account list cache, filesystem root and a refresh broadcast, then servers, recent
 * files, home-screen items and last the backup config. Each store is rewritten while holding that
 * store's own lock object. A parse or I/O exception in one guarded block is printed, and the
 * method goes on with the next block.
 */
package app.login;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.FilesystemManager;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.fragment.recent.SimpleRecentInfo;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.backup.AccountUtils;
import app.backup.BackupManager;
import app.backup.FileBrowserActivity;
import app.chat.groups.GroupsConfigLoader;
import app.chat.groups.GroupsConfigurationManager;
import app.core2.BaseApplication;
import app.favorites.BookmarkDatabase;
import app.favorites.BookmarkManager;
import app.files.misc.ServerDatabase;
import app.recents.RecentFilesStore;
import app.prinevan.FileHelpers;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public final class DataSyncTask extends AccountFeatures {
    /**
     * Shared instance through which callers reach syncLocalData.
     */
    public static final DataSyncTask INSTANCE = new DataSyncTask();

    @WorkerThread
    public void syncLocalData() {
        try {
            synchronized (BookmarkManager.dbLock) {
                // Read before the existing entries are deleted; a null value means the deleted
                // bookmarks are not replaced by anything.
                String hBookmarks = PrefUtils.getStoredValue("BOOKMARKS_LIST", null);
                List<BookmarkInfo> lBookmarks = BookmarkManager.getBookmarks(true);
                BookmarkDatabase db = BookmarkDatabase.getInstance();
                // Each bookmark returned by getBookmarks(true) is deleted by its URI string, so
                // restored entries do not sit beside old ones.
                Iterator it = lBookmarks.iterator();
                while (it.hasNext()) {
                    db.deleteByUri(((BookmarkInfo) it.next()).getUri().toString());
                }
                if (hBookmarks != null) {
                    List<BookmarkInfo> h = FileHelpers.deserializeList(hBookmarks);
                    BaseApplication.getLoginService().getUserName();
                    BookmarkDatabase db2 = BookmarkDatabase.getInstance();
                    for (BookmarkInfo bi : h) {
                        // Each stored bookmark is written back with all of its fields and a final
                        // argument of true.
                        db2.saveBookmark(bi.name, bi.getUri(), bi.extension, bi.isDirectory, bi.timestamp, bi.size, bi.isShared, true);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Exceptions from parsing or I/O are only printed; the group, server, recents and home
            // steps below still run.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GroupsConfigurationManager groupsManager = GroupsConfigurationManager.getInstance();
        Objects.requireNonNull(groupsManager);
        // The group configuration loads on a new thread, started only when
        // OfflineFiles.isAvailable is true; this method does not wait for it.
        if (OfflineFiles.isAvailable()) {
            new Thread(new GroupsConfigLoader(groupsManager)).start();
        }
        saveChatsMeta();
        AccountUtils.instance.clearPersistedAccountListCache();
        FilesystemManager.get().reloadRoot();
        // Receivers of this action are notified before the servers, recent files and home items
        // below are rebuilt.
        BroadcastHelper.broadcastManager.sendBroadcast(new Intent("com.fenlerel.login.CONNECT_DATA_REFRESHED"));
        ServerDatabase sdb = ServerDatabase.instance;
        Objects.requireNonNull(sdb);
        try {
            synchronized (ServerDatabase.syncLock) {
                // Unlike the bookmark and recents keys, this one falls back to "[]" rather than
                // null.
                String serversFromPrefs = PrefUtils.getStoredValue("SERVERS_LIST", "[]");
                if (serversFromPrefs != null) {
                    // Parsing comes before the delete, so a parse exception jumps to the catch and
                    // leaves the existing servers in place.
                    List<NetworkServer> servers = FileHelpers.deserializeList(serversFromPrefs);
                    SQLiteDatabase db3 = sdb.dbHelper.getWritableDatabase();
                    // Only the delete runs inside this transaction, committed by
                    // setTransactionSuccessful before endTransaction; the saves in the loop run
                    // after it has ended.
                    db3.beginTransaction();
                    try {
                        db3.delete("servers", null, null);
                        db3.setTransactionSuccessful();
                    } finally {
                        db3.endTransaction();
                    }
                    for (NetworkServer server : servers) {
                        sdb.saveServer(server);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecentFilesStore rfs = RecentFilesStore.INSTANCE;
        Objects.requireNonNull(rfs);
        try {
            synchronized (RecentFilesStore.lock) {
                String hRecents = PrefUtils.getStoredValue("RECENT_FILES_LIST", null);
                SQLiteDatabase writableDatabase = rfs.dbHelper.getWritableDatabase();
                // Entries for missing files are pruned first, even when no stored list exists.
                RecentFilesStore.removeMissingFiles(writableDatabase, false);
                if (hRecents != null) {
                    for (SimpleRecentInfo simpleRecentInfo : FileHelpers.<SimpleRecentInfo>deserializeList(hRecents)) {
                        // Each entry has its own try, so a failing entry is printed and skipped
                        // while the rest are still saved.
                        try {
                            RecentFilesStore.saveEntry(writableDatabase, simpleRecentInfo.getName(), simpleRecentInfo.getUri(), simpleRecentInfo.getExtension(), true, simpleRecentInfo.getTime(), simpleRecentInfo.getSize(), simpleRecentInfo.isShared(), simpleRecentInfo.isFolder(), simpleRecentInfo.getMimeType());
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
                // Reached only when parsing succeeds; a parse exception skips the notify. It runs
                // while the lock is still held.
                rfs.notifyLoaders();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null from loadSavedItems skips the merge, and the saved home items stay as they were.
        Uri[] items = MelveTorFragment.loadSavedItems();
        // Account entries not yet on the home screen, except DorleRia, go before the saved items.
        // For example, saved [A] and accounts [A, B] give [B, A].
        if (items != null) {
            ArrayList unsavedItems = new ArrayList<>();
            for (FileEntry entry : (List<FileEntry>) (List) FileBrowserActivity.getAccountEntries(true)) {
                Uri u = entry.getUri();
                // ArraysKt.contains compares with equals, so a URI that is already saved is not
                // added a second time.
                if ((!ArraysKt.contains(items, u)) && AccountType.fromUri(u) != AccountType.DorleRia) {
                    Intrinsics.checkNotNullExpressionValue(u, "entry.uri");
                    unsavedItems.add(u);
                }
            }
            Intrinsics.checkNotNullParameter(unsavedItems, "$this$addAll");
            Intrinsics.checkNotNullParameter(items, "elements");
            unsavedItems.addAll(CommonUtils.asList(items));
            MelveTorFragment.saveItems(unsavedItems);
        }
        // The backup config reloads last, after the server and recent-file stores have been
        // rewritten.
        BackupManager.INSTANCE.reloadConfig();
    }
}
