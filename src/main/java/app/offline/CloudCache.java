/*
 * Keeps a local Room cache of cloud folder listings and per-file offline paths behind a lazily
 * built singleton. storeEntries writes a listing for a parent uri, first merging each file's
 * preserved state through buildCacheEntries. listChildren reads a listing back and tells a
 * reliably empty folder (an empty list) from one never cached (null). Recent-files and shared
 * roots are not looked up by parent but by per-row recent and shared fields, so both methods
 * switch on the uri kind first. Parent uris are compared in the trailing-slash-free form from
 * normalizeUri.
 */
package app.offline;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.dorleria.cache.CachedCloudEntryDatabase;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.tasks.VoidTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class CloudCache
{
	static {
		// Runs when the class is initialized, so OfflineListener is registered before the first
		// cache is built.
		DirUpdateManager.register(OfflineListener.instance);
	}

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built object.
     */
    public static volatile CloudCache instance;

    public final CloudCacheDao dao;
    public final OfflineDao fileStore;

    public CloudCache() {
        // lazily creates the shared database instance
        CachedCloudEntryDatabase db = CachedCloudEntryDatabase.instance;
        if (db == null) {
            synchronized (CachedCloudEntryDatabase.class) {
                // Re-read inside the lock because another thread may have built the database
                // between the first check and taking the lock, and building twice would open two
                // Room instances on the same file.
                db = CachedCloudEntryDatabase.instance;
                if (db == null) {
                    // fallbackToDestructiveMigration makes Room drop and recreate the tables when
                    // no registered migration path reaches the current version, so cached data is
                    // lost instead of the open failing.
                    RoomDatabase.Builder<CachedCloudEntryDatabase> builder = Room.databaseBuilder(BaseApplication.get(),
                            CachedCloudEntryDatabase.class, "cloud_cache_db").fallbackToDestructiveMigration()
                            .addMigrations(CachedCloudEntryDatabase.FIRST_MIGRATION)
                            .addMigrations(CachedCloudEntryDatabase.SECOND_MIGRATION)
                            .addMigrations(CachedCloudEntryDatabase.THIRD_MIGRATION)
                            .addMigrations(CachedCloudEntryDatabase.FOURTH_MIGRATION);
                    builder.addMigrations(new CachedCloudEntryDatabase.VersionMigration(5, 6, true, true));
                    builder.addMigrations(new CachedCloudEntryDatabase.VersionMigration(6, 7, false, false));
                    db = builder.build();
                    CachedCloudEntryDatabase.instance = db;
                }
            }
        }
        dao = db.cloudCacheDao();
        fileStore = db.availableOfflineDao();
    }

    public static CloudCache getInstance() {
        if (instance == null)
            synchronized (CloudCache.class) {
                if (instance == null)
                    instance = new CloudCache();
            }
        return instance;
    }

    /**
     * Strips a single trailing slash so a folder compares equal with or without it, e.g.
     * "root/dir/" becomes "root/dir", while "root/dir//" keeps one slash.
     */
    public static @NonNull String normalizeUri(@NonNull Uri uri) {
        String uriStr = uri.toString();
        if (uriStr.endsWith("/"))
            uriStr = uriStr.substring(0, uriStr.length() - 1);
        return uriStr;
    }

    /**
     * Returns null when CloudUris cannot build a FileId from the uri's encoded key and root
     * segment.
     */
    public static String getFileKey(Uri uri) {
        FileId fileId = CloudUris.toFileId(CloudUris.getEncodedKey(uri),
                CloudUris.getRootSegment(uri));
        return fileId != null ? fileId.getKey() : null;
    }

    /**
     * Room rejects queries on the main thread by default, so there the delete runs in a background
     * VoidTask and this returns before the table is empty; on other threads it deletes
     * synchronously.
     */
    public void clearAll() {
        if (AppHelpers.isOnMainThread()) {
            new VoidTask(dao::deleteAll).start();
        } else {
            dao.deleteAll();
        }
    }

    /**
     * Returns null when nothing is cached and emptiness is unknown, an empty list when the folder
     * is known to be empty, and otherwise the wrapped entries. With names, only children with
     * exactly those names under the parent are returned. outEmptyReliable may be null; if it is
     * given, only its first slot is written, and only on the empty path.
     */
    public @Nullable List<FileEntry> listChildren(@NonNull Uri uri,
                                                  boolean[] outEmptyReliable,
                                                  @NonNull String... names) {
        String normalizedUri = normalizeUri(uri);

        boolean recentFiles = CloudUris.isRecentFiles(uri);
        SharedType sharedRootType = CloudUris.getSharedType(uri);

        List<CachedEntryWithOffline> cachedEntries;
        // Recent files and the two shared roots are selected by row flags rather than by parent
        // uri, and are checked before the names.
        if (recentFiles)
            cachedEntries = dao.getRecentEntries();
        else if (sharedRootType == SharedType.ByMe)
            cachedEntries = dao.getBySharedType(SharedType.ByMe);
        else if (sharedRootType == SharedType.WithMe)
            cachedEntries = dao.getBySharedType(SharedType.WithMe);
        else if (names.length == 0)
            cachedEntries = dao.getByParentUri(normalizedUri);
        else
            cachedEntries = dao.getByParentAndNames(normalizedUri, names);

        if (cachedEntries.isEmpty()) {
            // Recent and shared views always count as reliably empty; for a folder the flag on the
            // folder's own row decides, e.g. a folder stored earlier with an empty listing has
            // isEmptyReliable true and yields an empty list instead of null.
            boolean isEmptyReliable = recentFiles || sharedRootType != null ||
                    dao.isEmptyReliable(normalizedUri);
            if (outEmptyReliable != null)
                outEmptyReliable[0] = isEmptyReliable;
            return isEmptyReliable ? new ArrayList<>() : null;
        }

        final ArrayList<FileEntry> ret = new ArrayList<>();
        for (CachedEntryWithOffline e : cachedEntries)
            ret.add(new DorleRiaListEntry(e));
        return ret;
    }

    public DorleRiaListEntry getEntryById(@NonNull String fileId) {
        CachedEntryWithOffline entry = dao.getByFileId(fileId);
        return entry != null ? new DorleRiaListEntry(entry) : null;
    }

    /**
     * Shared and recent uris are never resolved to a single row and give null.
     */
    public DorleRiaListEntry getEntryForUri(@NonNull Uri uri) {
        if (CloudUris.isSharedUri(uri) || CloudUris.isRecentFiles(uri))
            return null;

        String fileId = getFileKey(uri);
        if (fileId == null)
            return null;

        CachedEntryWithOffline entry = dao.getByFileId(fileId);
        return entry != null ? new DorleRiaListEntry(entry) : null;
    }

    /**
     * Null when the offline table holds no path for this id.
     */
    public File getLocalFile(@NonNull String fileId) {
        String path = fileStore.getFilePath(fileId);
        return path != null ? new File(path) : null;
    }

    /**
     * Synchronized so two listings written at once cannot interleave their delete and insert
     * steps.
     */
    public synchronized void storeEntries(@NonNull Uri uri,
                                          @Nullable List<FileEntry> entries,
                                          boolean removeMissing) {
        String normalizedUri = normalizeUri(uri);

        final boolean recentFiles = CloudUris.isRecentFiles(uri);
        final boolean sharedUri = CloudUris.isSharedUri(uri);
        // Recent and shared views mix files from many folders and have no single parent, so each
        // entry's parent is derived in buildCacheEntries and nothing is deleted by parent.
        if (recentFiles || sharedUri) {
            normalizedUri = null;
            removeMissing = false;
        }

        if (entries != null && !entries.isEmpty()) {
            final List<CloudCacheEntry> cacheEntries = new ArrayList<>();
            // Works in slices of 500 to stay under buildCacheEntries' size check and keep each IN
            // list of file ids bounded, e.g. 1200 entries become slices 0-499, 500-999 and
            // 1000-1199.
            for (int i = 0; i < entries.size(); i += 500)
                buildCacheEntries(cacheEntries, sharedUri, normalizedUri,
                        entries.subList(i, Math.min(i + 500, entries.size())));

            // The delete comes after buildCacheEntries has read the old rows' preserved state;
            // deleting first would lose that state, and the REPLACE insert then writes the merged
            // rows back.
            if (removeMissing)
                dao.deleteByParentUri(normalizedUri);

            dao.insertList(cacheEntries);
        } else if (normalizedUri != null) {
            // An empty listing marks the folder's own row as reliably empty; if no row was updated
            // (count 0) and the uri is the account root, a row built from the normalized uri is
            // inserted.
            if (dao.setEmptyReliable(normalizedUri, true) == 0 && uri.equals(CloudUris.getRootUri()))
                dao.insertAll(new CloudCacheEntry(normalizedUri));
            // Drops any previously cached children, since the folder now lists none.
            if (removeMissing)
                dao.deleteByParentUri(normalizedUri);
        }
    }

    // returns how many entries had no cached info yet
    public final int buildCacheEntries(List<CloudCacheEntry> result,
                                       boolean sharedUri,
                                       @Nullable String parentUri,
                                       @NonNull List<FileEntry> entries) {
        // Appends one CloudCacheEntry per usable entry to result and merges in the state kept in
        // CacheInfo; it expects fewer than 1000 entries, which storeEntries keeps by slicing at
        // 500.
        Debug.check(entries.size() < 1000);

        ArrayList<String> fileIds = new ArrayList<>();
        for (FileEntry fe : entries)
            if (fe.getFileId() != null)
                fileIds.add(fe.getFileId().getKey());

        // getCacheInfo returns a row only when at least one preserved field is non-default, so a
        // cached file whose fields are all default is also counted as missing below.
        HashMap<String, CacheInfo> cacheInfos = new HashMap<>();
        for (CacheInfo info : dao.getCacheInfo(fileIds))
            cacheInfos.put(info.fileId, info);

        int missingInfosCount = 0;

        for (FileEntry fe : entries) {
            // Entries without a file id, and entries that are not DorleRiaListEntry, are skipped.
            if (fe.getFileId() == null || !Debug.check(fe instanceof DorleRiaListEntry))
                continue;

            DorleRiaListEntry me = (DorleRiaListEntry) fe;

            boolean isEmptyReliable;
            CacheInfo info = cacheInfos.get(me.getFileId().getKey());
            if (info == null) {
                isEmptyReliable = false;
                missingInfosCount++;
            } else {
                isEmptyReliable = info.isEmptyReliable;
                // Keeps the cached recent time and type only when that timestamp is greater than
                // the entry's getSize2 value, e.g. a cached 2000 against 1500 overwrites, while
                // 1500 against 2000 leaves the entry's own values.
                if (info.recentTimestamp > me.getSize2()) {
                    me.setTimestampRecent(info.recentTimestamp);
                    me.setRecentType(info.recentType);
                }
                // A shared listing keeps the entry's own sharedRootType; other listings restore
                // the stored one.
                if (!sharedUri)
                    me.sharedRootType = info.sharedRootType;
            }

            String useParentUri = parentUri;
            // No parent was given (recent or shared view), so it is taken from the entry's own
            // uri; an entry whose parent cannot be derived is dropped.
            if (parentUri == null) {
                Uri uri = FileOps.getParentUri(me.getUri());
                if (Debug.checkSilently(uri == null))
                    continue;
                useParentUri = normalizeUri(uri);
            }

            CloudCacheEntry ce = new CloudCacheEntry(me, useParentUri, isEmptyReliable);
            // Carries over the stored child-list timestamp, which the REPLACE insert would
            // otherwise lose.
            if (info != null)
                ce.childListTimestamp = info.childListTimestamp;

            result.add(ce);
        }

        return missingInfosCount;
    }

}
