/*
 * Builds the lists behind the library views (the files of one library type, gathered from each
 * storage root and cloud account) and keeps them in a shared cache stamped with a generation
 * number. loadData2 does one of two things. It can enumerate the roots, reading the cache only and
 * queuing background loads through prefetch. Or it can load one root through loadRoot, which picks
 * loadCloudAccount, loadLocalFiles (a MediaStore query) or loadLocalFolder (a file walk), filters
 * by type and stores the result per lib uri. Loads record their generation first and write through
 * cacheWrite, which refuses the result once closeCache, invalidate or invalidateAll has run in
 * between. Accepted writes post a reload to the other registered loaders.
 */
package com.fenlerel.fc_common.library;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.net.ConnectivityManagerCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;
import app.cloud.CloudUriBase;
import app.about.OfflineFiles;
import app.accounts.files.AccountFileEntry;
import app.accounts.files.FileCache;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.backup.FileOps;
import app.backup.MimeTypeInfo;
import app.files.misc.FileFilters;
import app.files.saf.SafFiles;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.vault.crypto.VaultUtils;
import app.files.Locations;
import app.prinevan.FileHelpers;
import app.filesource.FileLister;
import app.library.LibraryLoadTask;
import app.tasks.BgThread;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One loader per lib uri. The last path segment of baseUri selects the root ("cloud:…" or
 * "local:…"), and a null segment means the library root itself, where the roots are listed. Each
 * instance registers in activeLoaders so that later cache updates reach it.
 */
public class LibraryLoader2 extends CloudUriBase {
    public LibraryLoader2(Uri baseUri, boolean skipCloudRoots) {
        this.baseUri = baseUri;
        libraryType = LibraryType.forUri(baseUri);
        pathSegment = baseUri.getLastPathSegment();
        this.skipCloudRoots = skipCloudRoots;
        activeLoaders.add(this);
    }

    /**
     * Guards cacheGeneration and cacheClosed. The write lock is held to change them and the read
     * lock to check them together with a cache write, so an invalidation cannot run between
     * cacheWrite's checks and its put.
     */
    public static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Bumped by closeCache, invalidateAll and a whole-library invalidate. A load keeps the value
     * it started with, and its writes are rejected once the two numbers differ.
     */
    public static int cacheGeneration;
    /**
     * Starts true and is set to true only in closeCache. While it is true, currentGeneration is
     * negative, loadRoot returns null before loading and cacheWrite refuses every result.
     */
    public static boolean cacheClosed = true;
    /**
     * Weak keys let loaders that are no longer referenced drop out without being unregistered. The
     * synchronized wrapper needs its monitor held while iterating, as notifyLoaders does.
     */
    public static final Set<DirLoader> activeLoaders = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DirLoader, Boolean>()));

    /**
     * Maps a lib uri to the generation of the load running for it. loadRoot uses it to drop a
     * duplicate load, and prefetch uses it to skip queuing one.
     */
    public static final ConcurrentMap<Uri, Integer> pendingGenerations = new ConcurrentHashMap<>();

    // Cached results by root name and by library uri
    public static final ConcurrentMap<String, CacheResult<List<FileEntry>>> cacheByName = new ConcurrentHashMap<>();
    /**
     * cacheByName holds the unfiltered list per root key (every library extension, or the
     * account's search cache), shared by all library types. cacheByUri holds the type-filtered
     * result per lib uri, plus the Flushed, NotCached, IoError and RootUnsupported markers.
     */
    public static final ConcurrentMap<Uri, CacheResult<List<FileEntry>>> cacheByUri = new ConcurrentHashMap<>();

    /**
     * Computed once when the class loads, so a flag changed later does not affect logging.
     */
    public static final boolean logEnabled = DebugFlags.LIB2_LOGS.on || FeatureFlags.isDebugBuild();

    /**
     * Key of the primary external storage root, in the same form as LocalRoot.localUri, so
     * entryComparator can put that root first.
     */
    public static final String localPrefix = "local:" + Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * Joins the parts with a space after each one and prints them to standard output behind a
     * "LIB2" tag. Nothing is built when logging is off.
     */
    public static void log(String... msg) {
        if (!logEnabled) {
            return;
        }

        String out = "";
        for (String s : msg) {
            out = out + s + " ";
        }
        System.out.println("LIB2 " + out);
    }

    /**
     * Marks the cache closed and bumps the generation under the write lock, then empties both
     * maps. Loads that started earlier fail in cacheWrite on both the generation check and the
     * closed check.
     */
    public static void closeCache(String reason) {
        log("closeCache", reason);
        cacheLock.writeLock().lock();
        try {
            cacheClosed = true;
            cacheGeneration++;
        } finally {
            cacheLock.writeLock().unlock();
        }
        cacheByName.clear();
        cacheByUri.clear();
    }

    /** Flushes the cached results for a lib: uri; a uri without a last path segment flushes everything */
    public static void invalidate(Uri uri) {
        // Only lib uris are handled; other schemes return without touching the cache.
        if (!Debug.check(uri.getScheme().equals("lib"))) {
            return;
        }
        String lastPathSegmentOfUri = uri.getLastPathSegment();

        // The whole flush runs under the write lock, so no cacheWrite can check the old state and
        // then put after the markers are set.
        cacheLock.writeLock().lock();
        try {
            if (!Debug.check(!cacheClosed)) {
                return;
            }

            // The library uri itself (no root segment) flushes everything and bumps the
            // generation, which also rejects writes from loads already running.
            if (lastPathSegmentOfUri == null) {
                cacheGeneration++;
                cacheByName.clear();
                cacheByUri.clear();
                return;
            }
            // A Flushed marker is stored instead of removing the entry. A load already running in
            // the current generation then fails in cacheWrite rather than storing a stale list.
            // loadRoot removes the marker when it starts a new load.
            cacheByUri.put(uri, CacheErr.Flushed.cachedResult);

            // If containing account is invalidated, remove sub folders (if any)
            if (cacheByName.remove(lastPathSegmentOfUri) != null) {
                ConcurrentMap<Uri, CacheResult<List<FileEntry>>> cacheView = cacheByUri;
                for (Uri foundUri : cacheView.keySet()) {
                    if (lastPathSegmentOfUri.equals(foundUri.getLastPathSegment())) {
                        cacheByUri.put(foundUri, CacheErr.Flushed.cachedResult);
                    }
                }
            }
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Flushes every cached library list (the reason is logged); the generation bump makes writes
     * from loads that started earlier fail. A closed cache is left as it is.
     */
    public static void invalidateAll(String reason) {
        log("invalidateAll", reason);
        cacheLock.writeLock().lock();
        try {
            // A closed cache already refuses every write, so there is nothing to flush or bump.
            if (cacheClosed) {
                return;
            }
            cacheGeneration++;
            cacheByName.clear();
            cacheByUri.clear();
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /** invalidate under the name the deep search uses: flushes the lib uri and the lists under it. */
    public static void updateDeeplyToRoot(Uri uri) {
        invalidate(uri);
    }

    /**
     * Drops a deleted entry from the cached lists: the list of its root (by cache key) and the
     * lists of every lib uri under that root. Nothing happens while the cache is closed or when
     * the entry has no cache key.
     */
    public static void removeEntryFromLibState(FileEntry removed) {
        if (cacheClosed) {
            return;
        }
        // The key is the same string that ends each lib uri of the root, for example
        // "local:/storage/card/", so it selects both the raw list and the filtered lists.
        String key = getCacheKey(removed);
        if (key == null) {
            return;
        }
        cacheLock.writeLock().lock();
        try {
            CacheResult<List<FileEntry>> byName = cacheByName.get(key);
            if (byName != null && byName.data != null) {
                // Lists are changed in place. Results already handed out by loadData2 are copies
                // and keep the entry.
                byName.data.remove(removed);
            }
            for (Map.Entry<Uri, CacheResult<List<FileEntry>>> e : cacheByUri.entrySet()) {
                CacheResult<List<FileEntry>> result = e.getValue();
                // Error markers have null data and are skipped.
                if (result.data != null && key.equals(e.getKey().getLastPathSegment())) {
                    result.data.remove(removed);
                }
            }
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Returns false and stores nothing when the generation moved on, the cache is closed or the
     * slot holds a Flushed marker. The read lock is enough because every invalidation takes the
     * write lock and the maps are concurrent. Several loads may write at once, and a later write
     * replaces an earlier one.
     */
    public static <K,V extends CacheResult> boolean cacheWrite(int generation, Map<K,V> cache, K name, V cachedResult) {
        cacheLock.readLock().lock();
        try {
            // check generation
            if (generation != cacheGeneration) {
                log("cacheWrite", "old-gen", "" + name);
                return false;
            }

            // check closed
            if (cacheClosed) {
                log("cacheWrite", "closed", "" + name);
                return false;
            }

            // Check flushed
            V oldResult = cache.get(name);
            if (oldResult != null) {
                if (oldResult.state == CacheErr.Flushed) {
                    log("cacheWrite", "flushed", "" + name);
                    return false;
                }
            }

            cache.put(name, cachedResult);
            log("cacheWrite", "good", "" + name);
            return true;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Cloud root entries get no name override (null); other account entries pass their own name to
     * LibraryEntry.
     */
    public final String nameFor(AccountFileEntry entry) {
        // cloud root overrides
        if (FileOps.isRootUri(entry.getUri())) {
            return null;
        }
        // normal override
        return entry.getName();
    }

    /**
     * Each constant owns one shared CacheResult. CacheResult does not override equals, so
     * loadRoot's remove(key, marker) calls match these markers by reference.
     */
    public enum CacheErr {
        RootUnsupported,
        NotCached,
        Flushed,
        IoError;
        public final CacheResult cachedResult = new CacheResult(this);
    }
    
    /**
     * A null state means success, with data and entriesByUri set. An error result has a state, and
     * its data and map are null.
     */
    public static class CacheResult<T> {
        public final CacheErr state;
        public final T data;
        /**
         * Folder entries keyed by folder uri, filled by LibraryFolderEntry.addSongToFolder during
         * MediaStore loads. File walks and cloud loads leave the map empty.
         */
        public final Map<Uri, FileEntry> entriesByUri;

        public CacheResult(CacheErr state) {
            this.state = state;
            this.data = null;
            this.entriesByUri = null;
        }

        private CacheResult(T data) {
            this.state = null;
            this.data = data;
            this.entriesByUri = new HashMap<>();
        }

        private CacheResult(T data, Map<Uri, FileEntry> entriesByUri) {
            this.state = null;
            this.data = data;
            this.entriesByUri = entriesByUri;
        }

    }

    /**
     * Depth-first walk that keeps files whose extension tag belongs to any library type. A folder
     * whose listFiles returns null is skipped, and folders themselves are never added.
     */
    public static void collectFiles(List<FileEntry> outFiles, File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }

        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(outFiles, child);
            } else {
                BaseEntry entry = new FileListEntry(child);
                if (LibraryType.allExtensions.contains(entry.getTag2())) {
                    outFiles.add(entry);
                }
            }
        }
    }

    /** Caches a local folder that is not protected; returns null if the result could not be cached */
    @Nullable
    public static CacheResult<List<FileEntry>> loadLocalFolder(int generation, String cacheKey, String rootPath) {
        {
            // A root whose SAF protection status is anything other than NOT_PROTECTED is reported
            // as unsupported. loadData2 then offers a shortcut to the folder itself.
            Uri rootUri = Uri.fromFile(new File(rootPath));
            SafStatus safStatus = SafFiles.getProtectionStatus(rootUri);
            if (safStatus != SafStatus.NOT_PROTECTED) {
                return CacheErr.RootUnsupported.cachedResult;
            }
        }

        // The raw walk is cached per root key and reused by every library type. A null return
        // means cacheWrite refused it, and loadRoot then returns null too.
        CacheResult<List<FileEntry>> result = cacheByName.get(cacheKey);
        if (result == null) {
            List<FileEntry> entries = new ArrayList<>();
            File file = new File(rootPath);
            collectFiles(entries, file);
            result = new CacheResult<>(entries);
            if (!cacheWrite(generation, cacheByName, cacheKey, result)) {
                return null;
            }
        }
        return result;
    }

    /**
     * Loads an account's library list in two layers. The account's search cache (initSearchCache
     * over all library extensions) is stored in cacheByName. The per-type list then comes from the
     * offline cached search or a live search and is returned for loadRoot to cache by uri. Returns
     * null only when cacheWrite refuses the search cache; IOExceptions from the account propagate
     * to loadRoot.
     */
    @Nullable
    public static CacheResult<List<FileEntry>> loadCloudAccount(int generation, LibraryType libraryType, String cacheKey, BaseAccount account, @Nullable FileLister loadListener) throws IOException {
        CacheResult<List<FileEntry>> result = cacheByName.get(cacheKey);
        if (result == null) {
            List<FileEntry> entries = account.initSearchCache(null, LibraryType.allExtensions);

            // Accounts without library support are cached as unsupported
            if (entries == null) {
                result = CacheErr.RootUnsupported.cachedResult;
            } else {
                result = new CacheResult<>(entries);
            }


            if (!cacheWrite(generation, cacheByName, cacheKey, result)) {
                return null;
            }
        }

        // Error results are returned as they are
        if (result.data == null) {
            return result;
        }

        // Offline: use the account's cached search
        if (!NetworkUtils.isStrictNetworkAvailable()) {

            // Reads only the account's cached data. A null list falls through to the live search
            // below.
            List<FileEntry> list = account.searchCached(libraryType.filter.getExtensions(),
                    libraryType.filter.getMimeTypes(), libraryType.filter.getExcludedMimeTypes(),
                    true);
            if (list != null) {
                return new CacheResult<>(list);
            }
        }

        // Returned, but not cached
        List<FileEntry> entries;
        // A loader's FileLister, when given, supplies the entries instead of searchByType;
        // loadRoot resets it before the call.
        if (loadListener != null) {
            entries = loadListener.listFiles();
        } else {
            entries = account.searchByType(libraryType.filter.getExtensions(),
                    libraryType.filter.getMimeTypes(), libraryType.filter.getExcludedMimeTypes());
        }
        // A null search result is also reported as unsupported, but only in the return value;
        // loadRoot then stores it under the uri.
        if (entries == null) {
            return CacheErr.RootUnsupported.cachedResult;
        }
        return new CacheResult<>(entries);
    }

    /**
     * Rebases each FileCache entry's cache file from oldPrefix to newPrefix, keeping its path
     * relative to oldPrefix. Entries that are not FileCache, or for which FileOps.getRelativePath
     * returns null, are left unchanged.
     */
    public static void moveEntries(String oldPrefix, String newPrefix, Collection<FileEntry> entries) {
        for (FileEntry entry : entries) {
            if (!Debug.check(entry instanceof FileCache)) {
                continue;
            }
            FileCache cacheEntry = (FileCache) entry;
            File oldCacheFile = cacheEntry.getCacheFile();
            String relPath = FileOps.getRelativePath(oldPrefix, oldCacheFile.getPath());
            if (relPath == null) {
                continue;
            }
            File newCacheFile = new File(newPrefix, relPath);
            cacheEntry.setCacheFile(newCacheFile);
        }
    }

    /**
     * One storage root in the forms the library uses: its file path with a trailing slash and its
     * "local:" key. For example, a root at /storage/card gives rootPath "/storage/card/" and
     * localUri "local:/storage/card/".
     */
    public static class LocalRoot {
        public final String rootPath;
        public final String name;
        public final int iconRes;
        public final Uri uri;
        public final String localUri;

        public LocalRoot(FileEntry entry) {
            String rootPath = FileOps.getFilePath(entry.getUri());
            // The trailing slash keeps prefix tests exact: "/storage/card2/x" does not start with
            // "/storage/card/".
            this.rootPath = rootPath.endsWith("/") ? rootPath : rootPath + "/";
            this.name = entry.getName();
            this.iconRes = entry.getIcon();
            this.uri = entry.getUri();
            this.localUri = "local:" + this.rootPath;
        }

        /**
         * Appends localUri as one encoded path segment, so getLastPathSegment on the result
         * returns localUri again and matches getCacheKey.
         */
        public Uri resolveUri(Uri libUri) {
            return libUri.buildUpon().appendPath(localUri).build();
        }

    }

    /**
     * With userRootsOnly, a root is kept only if it is on internal storage or not SAF-protected.
     * Otherwise every storage root is returned, in the order FileHelpers.getStorageRoots gives.
     */
    public static List<LocalRoot> getLocalRoots(boolean userRootsOnly) {
        List<LocalRoot> localRoots = new ArrayList<>();

        List<FileEntry> rootsCollection = Arrays.asList(FileHelpers.getStorageRoots());
        for (FileEntry entry : rootsCollection) {
            LocalRoot localRoot = new LocalRoot(entry);
            SafStatus protection =  SafFiles.getProtectionStatus(entry.getUri());
            boolean accessible = FileOps.isInternalStoragePath(localRoot.rootPath) || protection == SafStatus.NOT_PROTECTED;
            if (!userRootsOnly || accessible) {
                localRoots.add(localRoot);
            }
        }

        return localRoots;
    }

    /**
     * Iterates the file paths of a MediaStore cursor, skipping each path under an excluded prefix.
     * nextPath holds the next accepted path, or null at the end, because the constructor already
     * advances once. The iterator owns the cursor and closes it in close.
     */
    public static class PathCursorIterator implements Iterator, Closeable {
        public String nextPath;
        public Cursor cursor;
        public int dataColumn;
        public List<String> allExcludedPrefixes;

        public PathCursorIterator(List<String> excludedPrefixes, Cursor cursor) {
            this.cursor = cursor;
            this.dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            this.allExcludedPrefixes = excludedPrefixes;

            // The vault folder is excluded only while the vault is not ready. Its prefix is added
            // to the caller's list, which is the same list the iterator filters with.
            Uri vaultUri = VaultUtils.getVaultUri();
            if (vaultUri != null && !VaultUtils.isVaultReady()) {
                excludedPrefixes.add(vaultUri.getPath());
            }

            advance();
        }

        /**
         * Consumes cursor rows until one is not under any excluded prefix. For example, with
         * "/sdcard/Music/" excluded, "/sdcard/Music/a.mp3" is skipped and "/sdcard/Docs/b.pdf"
         * becomes nextPath.
         */
        public final void advance() {
            nextPath = null;
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);

                boolean included = true;
                for (String prefix : allExcludedPrefixes) {
                    if (path.startsWith(prefix)) {
                        included = false;
                        break;
                    }
                }

                if (included) {
                    nextPath = path;
                    break;
                }
            }
        }

        @Override
        public void close() {
            cursor.close();
        }

        @Override
        public boolean hasNext() {
            return nextPath != null;
        }

        /**
         * Returns the current path and then moves on, so hasNext afterwards reflects the following
         * row.
         */
        @Override
        public Object next() {
            String ret = nextPath;
            advance();
            return ret;
        }

    }

    /**
     * Queries MediaStore for the .nomedia files and turns their folders into excluded path
     * prefixes. It then opens a second query for all file paths, or for those under localFolder,
     * wrapped in a filtering iterator that the caller must close.
     */
    public static PathCursorIterator queryNoMediaFiles(String localFolder) {
        Debug.check(true);
        Cursor noMediaCursor = null;
        ArrayList<String> excludedPrefixes;
        try {
            // The first cursor is closed in the finally block even if reading it fails; only the
            // collected paths are kept.
            noMediaCursor = FileOps.queryFiles(null, null, "/.nomedia", null, null);
            int count = noMediaCursor.getCount();
            excludedPrefixes = new ArrayList<>(count);
            int dataColumn = noMediaCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            for (int i = 0; noMediaCursor.moveToNext() && i != -1; i++) {
                excludedPrefixes.add(noMediaCursor.getString(dataColumn));
            }
        } finally {
            IoUtils.closeCursor(noMediaCursor);
        }

        // Strip ".nomedia", keeping the folder path with its trailing slash
        for (int i = 0; i < excludedPrefixes.size(); i++) {
            String path = excludedPrefixes.get(i);
            // ".nomedia" is 8 characters, so "/sdcard/Music/.nomedia" becomes "/sdcard/Music/",
            // and that prefix excludes the folder and everything below it.
            excludedPrefixes.set(i, path.substring(0, path.length() - 8));
        }

        Cursor cursor;
        // With the trailing slash, the LIKE pattern "/sdcard/Music/%" matches paths inside that
        // folder and not a sibling such as "/sdcard/Music2/x".
        if (localFolder != null && !localFolder.endsWith("/")) {
            localFolder += "/";
        }
        if (localFolder == null) {
            cursor = BaseApplication.get().getContentResolver()
                    .query(FileOps.filesUri,
                            new String[]{MediaStore.Files.FileColumns.DATA},
                            null, null, null);
        } else {
            cursor = BaseApplication.get().getContentResolver()
                    .query(FileOps.filesUri,
                            new String[]{MediaStore.Files.FileColumns.DATA},
                            MediaStore.Files.FileColumns.DATA + " like ?", new String[]{localFolder + "%"}, null);
        }

        return new PathCursorIterator(excludedPrefixes, cursor);
    }

    /**
     * Builds the list for an internal-storage folder from MediaStore rather than walking the disk.
     * Each path that is not excluded becomes an entry (audio paths as LibraryLocalMusicEntry),
     * entries passing acceptsEntry with roots skipped are kept, and their folders are grouped into
     * entriesByUri. Any Throwable yields the IoError marker, and the iterator is closed in the
     * finally block.
     */
    @NonNull
    public static CacheResult<List<FileEntry>> loadLocalFiles(LibraryType libraryType, String localFolder) {
        PathCursorIterator paths = null;
        CacheResult<List<FileEntry>> cachedResult = new CacheResult<>(new ArrayList<FileEntry>());

        try {
            paths = queryNoMediaFiles(localFolder);

            while (true) {
                // nextPath is read before advance because advance overwrites it; a null path means
                // the cursor is exhausted.
                String path = paths.nextPath;
                paths.advance();
                if (path == null) {
                    break;
                }
                FileEntry entry;
                if (libraryType != LibraryType.audio) {
                    entry = FileOps.getEntryForPath(path);
                } else {
                    entry = new LibraryLocalMusicEntry(new File(path));
                }
                if (acceptsEntry(entry, libraryType.filter, true)) {
                    cachedResult.data.add(entry);
                }
            }

            if (libraryType == LibraryType.audio) {
                FileHelpers.loadAudioMetadata(cachedResult.data, localFolder);
            }

            // Try to ensure that folders point to task folder entries, if possible
            Map<Uri, FileEntry> tasksByPath = new HashMap<>();
            // Storage roots are keyed by their uri with the clearBackStack query parameter
            // removed.
            for (FileEntry task : FileHelpers.getStorageRoots()) {
                tasksByPath.put(Locations.removeQueryParams(task.getUri(), "clearBackStack"), task);
            }

            for (FileEntry entry : cachedResult.data) {
                LibraryFolderEntry.addSongToFolder(cachedResult.entriesByUri, tasksByPath, entry, libraryType);
            }
        } catch (Throwable t) {
            return CacheErr.IoError.cachedResult;
        } finally {
            IoUtils.closeQuietly(paths);
        }

        if (libraryType == LibraryType.audio) {
            FileHelpers.loadAudioMetadata(cachedResult.data, localFolder);
        }

        return cachedResult;
    }

    /**
     * Returns the first storage root whose slash-terminated path prefixes localFolder, or null
     * when none does, reading the roots again on each call. For example, "/storage/card/Docs"
     * matches the root "/storage/card/".
     */
    public static LocalRoot findRootFor(@Nullable List<LocalRoot> localRoots, String localFolder) {
        List<LocalRoot> roots = getLocalRoots(false);
        for (LocalRoot root : roots) {
            if (localFolder.startsWith(root.rootPath)) {
                return root;
            }
        }

        return null;
    }

    /**
     * Produces the root key that ends the entry's lib uri. That is "cloud:" plus the account uri
     * for account entries, the root's localUri for local files under a known root, and null
     * otherwise.
     */
    public static String getCacheKey(FileEntry entry) {
        if (entry instanceof AccountFileEntry) {
            BaseAccount account = ((AccountFileEntry) entry).getAccount();
            return "cloud:" + account.toUri();
        }

        if (entry instanceof FileListEntry) {
            LocalRoot root = findRootFor(null, ((FileListEntry) entry)._file.getAbsolutePath());
            return root != null ? root.localUri : null;
        }

        return null;
    }

    /** Returns null if the cache changed, the root is unknown or a load is already pending */
    @Nullable
    public static CacheResult<List<FileEntry>> loadRoot(@NonNull Uri uri, boolean rootsMode, @Nullable LibraryLoader2 loadListener) {
        // The last path segment is the root key, "cloud:…" or "local:…", the same key cacheByName
        // uses.
        String cacheKey = uri.getLastPathSegment();

        // When the uri wraps an account uri, OfflineFiles looks that account up. A null account
        // sends the load to the local branch below.
        Uri accountUri = CloudUriBase.unwrapCloudUri(uri);

        // Cloud
        BaseAccount account = null;
        if (accountUri != null) {
            account = OfflineFiles.findAccount(accountUri);
        }

        // library not supported by account
        if (account != null &&
                !account.isSearchSupported()) {
            return CacheErr.RootUnsupported.cachedResult;
        }

        LibraryType libraryType = LibraryType.forUri(uri);

        // Any cached result other than a Flushed or NotCached marker, including RootUnsupported
        // and IoError, is returned without loading.
        CacheResult<List<FileEntry>> cachedResult = cacheByUri.get(uri);
        if (cachedResult != null) {
            // If already cached, return it
            if (cachedResult.state != CacheErr.Flushed &&
                    cachedResult.state != CacheErr.NotCached) {
                return cachedResult;
            }
        }

        // Roots mode only reads the cache. loadData2 shows a NotCached root as loading or
        // tap-to-load instead of waiting for it.
        if (rootsMode) {
            return CacheErr.NotCached.cachedResult;
        }

        // If not, do the library load
        Debug.check(!NetworkUtils.isOnMainThread());

        // The generation is taken before loading, so an invalidation during the load makes this
        // load's writes fail.
        int generation = currentGeneration();
        if (generation < 0) {
            return null;
        }

        // put both claims the uri and returns the previous claim. The same generation means
        // another thread is already loading it; an older one belongs to a load that started before
        // an invalidation.
        Integer pendingGeneration = pendingGenerations.put(uri, generation);
        if (pendingGeneration != null) {
            if (pendingGeneration == generation) {
                // Loading in progress - do nothing
                return null;
            } else {
                Debug.check(pendingGeneration < generation);
            }
        }

        boolean cachedOk = false;
        try {
            // Only a Flushed marker is removed (matched by reference), so this load's writes can
            // succeed while a real cached list stays.
            cacheByName.remove(cacheKey, CacheErr.Flushed.cachedResult);
            cacheByUri.remove(uri, CacheErr.Flushed.cachedResult);

            // The loader's own FileLister, if any, is reset and passed on. loadCloudAccount uses
            // it in place of searchByType, and the local branches do not receive it.
            FileLister localFileLister = (loadListener != null) ? loadListener.loadListener : null;
            if (localFileLister != null) {
                localFileLister.reset();
            }

            try {
                if (account != null) {
                    cachedResult = loadCloudAccount(generation, libraryType, cacheKey, account, localFileLister);
                } else if (cacheKey.startsWith("local:")) {
                    // For example, "local:/storage/emulated/0/" gives "/storage/emulated/0/".
                    // Internal storage goes through MediaStore and other roots through a file
                    // walk.
                    String localFolder = cacheKey.substring("local:".length());

                    if (FileOps.isInternalStoragePath(localFolder)) {
                        cachedResult = loadLocalFiles(libraryType, localFolder);
                    } else {
                        cachedResult = loadLocalFolder(generation, cacheKey, localFolder);
                    }
                } else {
                    Debug.check(false, uri.toString());
                    return null;
                }
            } catch (IOException ioe) {
                if (ioe.getMessage() == "NO_LOGIN_POPUPS") {
                    // Login popups were suppressed: report as not cached
                    cachedOk |= cacheWrite(generation, cacheByUri, uri, CacheErr.NotCached.cachedResult);
                    return CacheErr.NotCached.cachedResult;
                } else {
                    // Other I/O failures are cached as IoError, so the roots list shows a network
                    // error until the uri is invalidated.
                    cachedOk |= cacheWrite(generation, cacheByUri, uri, CacheErr.IoError.cachedResult);
                    return CacheErr.IoError.cachedResult;
                }
            }
            // A null from the loaders means a write was refused, so nothing is cached or returned.
            if (cachedResult == null) {
                return null;
            } else {
                if (cachedResult.data != null) {
                    // Don't modify cache, copy the list instead.
                    ArrayList<FileEntry> filteredEntries = new ArrayList<>(cachedResult.data.size());

                    for (FileEntry entry : cachedResult.data) {
                        if (acceptsEntry(entry, libraryType.filter, false)) {
                            filteredEntries.add(entry);
                        }
                    }

                    // The filtered copy keeps the source's folder map by reference rather than
                    // copying it.
                    cachedResult = new CacheResult<>(filteredEntries, cachedResult.entriesByUri);
                }

                // Marker results such as RootUnsupported are cached under the uri too. cachedOk
                // turns true only if a write was accepted.
                cachedOk |= cacheWrite(generation, cacheByUri, uri, cachedResult);
                return cachedResult;
            }
        } finally {
            // Remove the pending generation before notifying the other loaders
            pendingGenerations.remove(uri, generation);

            // Notify only if the cache was updated
            if (cachedOk) {
                notifyLoaders(loadListener);
            }
        }
    }

    /**
     * Posts to the main thread a forced reload of each registered loader except the one that ran
     * the load. The set's monitor is held while iterating, as a synchronized set requires.
     */
    public static void notifyLoaders(@Nullable LibraryLoader2 current) {
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<DirLoader> loaders = activeLoaders;
                synchronized (loaders) {
                    for (DirLoader loader : loaders) {
                        if (loader == current) {
                            // This loader has already cached data
                            continue;
                        }

                        loader.requestForceReload();

                        loader.refreshContent();
                    }
                }
            }
        });
    }

    /** Return cache generation, or -negative if cache closed */
    public static int currentGeneration() {
        cacheLock.readLock().lock();
        try {
            // Callers treat a negative value as "closed". For example, generation 3 reads as 3
            // while open and -4 while closed, and generation 0 reads as -1 while closed.
            return cacheClosed ? -cacheGeneration - 1 : cacheGeneration;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    // Queue a background load unless one of this or a newer generation is pending
    public static void prefetch(int generation, Uri cloudUri) {
        // Skips when a load of the same or a newer generation is pending for this uri; otherwise
        // starts a background thread running LibraryLoadTask for it.
        Integer prevGen = pendingGenerations.get(cloudUri);
        if (prevGen != null && prevGen >= generation) {
            return;
        }

        BgThread loadThread = new BgThread(new LibraryLoadTask(cloudUri));
        loadThread.start();
    }

    /**
     * Orders local entries before cloud entries, with the primary storage key localPrefix first
     * among the locals, and cloud root uris before other cloud entries. Ties fall back to
     * comparing last path segments as strings. For example, "local:/storage/card/" sorts after
     * localPrefix and before any "cloud:" entry.
     */
    public static final Comparator<FileEntry> entryComparator = new Comparator() {
        @Override
        public int compare(Object lhs0, Object rhs0) {
            FileEntry lhs = (FileEntry) lhs0;
            FileEntry rhs = (FileEntry) rhs0;

            String lhsPath = lhs.getUri().getLastPathSegment();
            String rhsPath = rhs.getUri().getLastPathSegment();

            if (lhsPath.startsWith("local:") && !rhsPath.startsWith("local:")) {
                return -1;
            }

            if (rhsPath.startsWith("local:") && !lhsPath.startsWith("local:")) {
                return 1;
            }

            if (lhsPath.startsWith("local:") && rhsPath.startsWith("local:")) {
                if (lhsPath.equals(localPrefix)) {
                    return -1;
                }
                if (rhsPath.equals(localPrefix)) {
                    return 1;
                }
                return lhsPath.compareTo(rhsPath);
            }

            boolean lhsIsRoot = FileOps.isRootUri(CloudUriBase.unwrapCloudUri(lhs.getUri()));
            boolean rhsIsRoot = FileOps.isRootUri(CloudUriBase.unwrapCloudUri(rhs.getUri()));

            if (lhsIsRoot && !rhsIsRoot) {
                return -1;
            }

            if (!lhsIsRoot && rhsIsRoot) {
                return 1;
            }

            return lhsPath.compareTo(rhsPath);
        }
    };

    /**
     * Rejects a null entry, a root when skipRoots is set, an entry that FileFilters.isVisible
     * rejects for the type filter, and an entry with any path segment starting with ".". For
     * example, "/sdcard/.thumbs/a.jpg" is hidden because of ".thumbs".
     */
    public static boolean acceptsEntry(@Nullable FileEntry entry, FileExtFilter filter, boolean skipRoots) {
        if (entry == null) {
            return false;
        }

        if (skipRoots && entry.isRoot()) {
            return false;
        }

        // visibility filter
        if (!FileFilters.isVisible(entry, filter)) {
            return false;
        }

        // hidden file filter
        {
            List<String> parts = entry.getUri().getPathSegments();
            boolean hidden = false;
            for (String part : parts) {
                if (part.startsWith(".")) {
                    hidden = true;
                    break;
                }
            }
            if (hidden) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onStartLoading() {
        log("onStartLoading()");
        super.onStartLoading();
    }

    @Override
    public void onContentChanged() {
        refreshContent();
    }

    /**
     * The lib uri this loader lists; for a single root, loadRoot is called with it directly.
     */
    public final Uri baseUri;
    @NonNull
    public final LibraryType libraryType;
    /**
     * Null for the library root itself, which makes loadData2 list roots instead of files.
     */
    @Nullable
    public final String pathSegment;
    public final boolean skipCloudRoots;
    /**
     * Reaches loadRoot through this loader and, when set, serves as the cloud account's file
     * source.
     */
    @Nullable
    public FileLister loadListener;

    /**
     * Lists either the roots (library root) or one root's files. A closed cache or any error other
     * than IoError gives a null list, and IoError is returned as a CannotAccessGoogleAccount
     * failure.
     */
    @Override
    public LoadResult loadData2(DirState state) throws Throwable {
        log("loadData()");

        int generation = currentGeneration();
        if (generation < 0) {
            return new LoadResult((List<FileEntry>) null);
        }

        CacheResult<List<FileEntry>> cachedResult = null;

        if (pathSegment == null) {
            cachedResult = new CacheResult<>(new ArrayList<FileEntry>());

            // skipCloudRoots leaves out the accounts; local roots are enumerated in both cases.
            if (!skipCloudRoots) {
                List<FileEntry> cloudRootEntries = cachedResult.data;

                boolean hasInternet = NetworkUtils.isStrictNetworkAvailable();


                if (!hasInternet) {
                    // Offline: list the accounts as disabled entries
                    for (AccountFileEntry accountEntry : OfflineFiles.listAccounts(true)) {
                        Uri uri = baseUri.buildUpon().appendPath(getCacheKey(accountEntry)).build();

                        MimeTypeInfo info = FileOps.buildLocationInfo(accountEntry.getAccount().toUri());

                        LibraryEntry loadEntry = new LibraryEntry(uri, getContext().getString(R.string.go_premium_no_internet), info.getIconRes(), nameFor(accountEntry));
                        loadEntry._isEnabled = false;
                        cloudRootEntries.add(loadEntry);
                    }
                } else {
                    // Checked once per listing; on a metered network, uncached accounts are not
                    // prefetched.
                    boolean isMeteredConnection = ConnectivityManagerCompat.isActiveNetworkMetered((ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE));

                    for (AccountFileEntry accountEntry : OfflineFiles.listAccounts(true)) {
                        // The debug flag keeps only account entries whose uri is a cloud root.
                        if (DebugFlags.LIB2_NO_CLOUDS.on && !FileOps.isRootUri(accountEntry.getUri())) {
                            continue;
                        }
                        Uri uri = baseUri.buildUpon().appendPath(getCacheKey(accountEntry)).build();

                        // Roots mode reads the cache only and returns without loading.
                        CacheResult<List<FileEntry>> cacheResult = loadRoot(uri, true, null);

                        if (cacheResult == null) {
                            // cache close notification when invalidating
                            log("enumCloudRoots", "closed load?", "" + uri);
                            continue;
                        }

                        CacheErr err = cacheResult.state;
                        // An account without library support is shown as its own entry, with a
                        // two-line layout and the xargs-shortcut extra set.
                        if (err == CacheErr.RootUnsupported) {
                            ((IListEntry) accountEntry).setLayoutResId(R.layout.icon_two_list_item);
                            Bundle bundle = accountEntry.getExtras();
                            bundle.putBoolean("xargs-shortcut", true);
                            accountEntry.setExtras(bundle);

                            cloudRootEntries.add(accountEntry);
                            continue;
                        }

                        if (err == CacheErr.NotCached) {
                            // Load in the background only on unmetered networks and if not cached yet
                            if (!isMeteredConnection &&
                                    !cacheByUri.containsKey(uri)) {
                                // The entry shows a progress layout and stays disabled until the
                                // background load finishes and notifyLoaders reloads this list.
                                prefetch(generation, uri);

                                MimeTypeInfo info = FileOps.buildLocationInfo(accountEntry.getAccount().toUri());

                                String label = "";
                                label += info.getLabel();
                                LibraryEntry loadEntry = new LibraryEntry(uri, label, info.getIconRes(), nameFor(accountEntry));
                                loadEntry.setLayoutResId(R.layout.progress_two_list_item);
                                loadEntry.setGridDirectoryLayoutResId(R.layout.progress_one_list_item_grid);
                                loadEntry._isEnabled = false;
                                cloudRootEntries.add(loadEntry);
                                continue;
                            }

                            // On a metered network, or when the uri already has an entry (a
                            // NotCached or Flushed marker), the account is offered as tap-to-load
                            // instead of loading on its own.
                            String label = "";
                            MimeTypeInfo info = FileOps.buildLocationInfo(accountEntry.getAccount().toUri());

                            label += info.getLabel();
                            label += " (";
                            label += BaseApplication.get().getString(R.string.tap_to_load);
                            label += ")";
                            LibraryEntry loadEntry = new LibraryEntry(uri, label, info.getIconRes(), nameFor(accountEntry));
                            cloudRootEntries.add(loadEntry);
                            continue;
                        }

                        // A cached I/O error shows the network error text, disabled, until the uri
                        // is invalidated.
                        if (err == CacheErr.IoError) {
                            MimeTypeInfo info = FileOps.buildLocationInfo(accountEntry.getAccount().toUri());

                            LibraryEntry loadEntry = new LibraryEntry(uri, getContext().getString(R.string.network_exception), info.getIconRes(), nameFor(accountEntry));
                            loadEntry._isEnabled = false;
                            cloudRootEntries.add(loadEntry);
                            continue;
                        }

                        // On success the label carries the count; an account labelled "Docs" with
                        // 12 matching files reads "Docs (12)". An empty account is shown disabled.
                        int count = cacheResult.data.size();
                        String label = "";
                        MimeTypeInfo info = FileOps.buildLocationInfo(accountEntry.getAccount().toUri());

                        label += info.getLabel();
                        label += " (";
                        label += count;
                        label += ")";
                        LibraryEntry loadEntry = new LibraryEntry(uri, label, info.getIconRes(), nameFor(accountEntry));

                        if (cacheResult.data.isEmpty()) {
                            loadEntry._isEnabled = false;
                        }
                        cloudRootEntries.add(loadEntry);
                    }
                }
            }

            // Get local roots, and indirect local content
            List<FileEntry> localCacheRootEntries = cachedResult.data;
            // Every storage root is listed, protected ones included; after a load, those come back
            // as RootUnsupported from loadLocalFolder.
            List<LocalRoot> localRoots = getLocalRoots(false);
            for (LocalRoot root : localRoots) {
                Uri uri = root.resolveUri(libraryType.uri);
                CacheResult<List<FileEntry>> cacheResult = loadRoot(uri, true, null);

                if (cacheResult == null) {
                    // cache close notification when invalidating
                    log("enumLocalRoots", "closed load?", "" + uri);
                    continue;
                }

                CacheErr err = cacheResult.state;
                if (err == null) {
                    int count = cacheResult.data.size();
                    String label = "";
                    label = root.name + " (" + count + ")";
                    LibraryEntry loadEntry = new LibraryEntry(uri, label, root.iconRes, null);
                    if (cacheResult.data.isEmpty()) {
                        loadEntry._isEnabled = false;
                    }
                    localCacheRootEntries.add(loadEntry);
                } else if (err == CacheErr.NotCached) {
                    // Local roots are prefetched on any network type.
                    prefetch(generation, uri);

                    LibraryEntry loadEntry = new LibraryEntry(uri, root.name, root.iconRes, null);
                    loadEntry.setLayoutResId(R.layout.progress_two_list_item);
                    loadEntry.setGridDirectoryLayoutResId(R.layout.progress_one_list_item_grid);
                    loadEntry._isEnabled = false;
                    localCacheRootEntries.add(loadEntry);
                } else if (Debug.check(err == CacheErr.RootUnsupported)) {
                    // Unsupported root: add a shortcut to the folder itself
                    LibraryEntry loadEntry = new LibraryEntry(root.uri, root.name, root.iconRes, null);

                    Bundle bundle = loadEntry.getExtras();
                    bundle.putBoolean("xargs-shortcut", true);
                    loadEntry.xargs = bundle;

                    localCacheRootEntries.add(loadEntry);
                }
            }
        } else if (this.pathSegment.startsWith("cloud:")) {
            // A single cloud root loads synchronously on this thread and passes this loader, so
            // its FileLister is used and notifyLoaders skips it.
            cachedResult = loadRoot(this.baseUri, false, this);
        } else if (this.pathSegment.startsWith("local:")) {

            // Only load local data if the folder is under a known root
            if (!Debug.check(this.pathSegment.startsWith("local:")) ||
                    !Debug.check(findRootFor(null, this.pathSegment.substring("local:".length())) != null)) {
                cachedResult = null;
            } else {
                cachedResult = loadRoot(this.baseUri, false, this);
            }
        } else {
            Debug.check(false);
            cachedResult = null;
        }

        // Network errors are reported as an exception
        if (cachedResult != null && cachedResult.state == CacheErr.IoError) {
            log("IO_ERROR", "" + baseUri);
            return new LoadResult(new CannotAccessGoogleAccount());
        }

        if (cachedResult != null) {
            // Any other error state (RootUnsupported, NotCached) ends in the null list below.
            if (cachedResult.state != null && !Debug.check((cachedResult.state == CacheErr.IoError), cachedResult.state.toString())) {
                cachedResult = null;
            }
        }

        if (cachedResult != null && cachedResult.data != null) {
            // Copied so that sorting does not reorder the cached list.
            List<FileEntry> resultList = new ArrayList<>(cachedResult.data);

            // The Folders tab (showFolders) lists the folder entries from entriesByUri, the Tracks
            // tab the files; the loader sorts either by the state. For cloud accounts that map is empty.
            if (state.showFolders) {
                resultList = new ArrayList<>(cachedResult.entriesByUri.values());
            }

            // Entries inside a root are all enabled; root listings keep the disabled flags set
            // above.
            if (pathSegment != null) {
                // mark all entries as enabled
                for (FileEntry e : resultList) {
                    e.setEnabled(true);
                }
            }

            // For entries inside a root, entryComparator compares the last path segments of their
            // uris.
            Collections.sort(resultList, entryComparator);

            return new LoadResult(resultList);
        }

        // A null list tells the caller there is no data, as at the start for a closed cache.
        return new LoadResult((List<FileEntry>) null);
    }
}
