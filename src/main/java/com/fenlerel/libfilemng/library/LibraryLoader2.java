/*
 * Builds the "library" listings shown to a loader: at the top level it lists cloud accounts and
 * local storage roots with item counts, and for a single "cloud:" or "local:" root it returns that
 * root's entries filtered by library type. Results live in static caches keyed by library Uri,
 * plus a shared per-account search cache, guarded by a read-write lock with a generation counter
 * and a closed flag. openCache must run before any load can store results, and closeCache and
 * flushCache invalidate them. The top-level listing uses only fast cache lookups and starts
 * background threads for misses; when such a load stores a result, every other registered loader
 * is told on the main thread to reload.
 */
package com.fenlerel.libfilemng.library;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.net.ConnectivityManagerCompat;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.ListItemInfo;
import com.fenlerel.libfilemng.StorageEntries;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.office.AccountList;
import app.about.HiddenFilesSettings;
import com.fenlerel.office.filesList.IAccountEntry;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.util.IoUtils;
import com.fenlerel.worker.ThreadUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LibraryLoader2 extends ListEntryLoader {
    /**
     * Read first in log, which returns before building any message while this is false.
     */
    private static final boolean logEnabled;

    /**
     * Used only in loadData, on a copy of the cached list.
     */
    private static final Comparator<IListEntry> entryOrder;
    /**
     * Guards generation and closed; openCache, closeCache and flushCache take the write side,
     * while cachePut, readGeneration and isClosed take the read side.
     */
    private static final ReentrantReadWriteLock lock;
    /**
     * A load captures this value at its start, and cachePut drops its writes if open, close or a
     * full flush has changed it since.
     */
    private static int generation;
    /**
     * Starts true, so no load can store anything until openCache runs.
     */
    private static boolean closed;
    /**
     * Backed by a WeakHashMap, so loaders that are no longer referenced drop out without being
     * unregistered.
     */
    private static final Set<ListEntryLoader> listeners;
    /**
     * Maps a target Uri to the generation of the load currently running for it, so a second load
     * of the same generation backs off.
     */
    private static final ConcurrentMap<Uri, Integer> pendingGenerations;
    /**
     * Keyed by the "cloud:..." segment and holds the account's whole search cache, which is shared
     * by every library type for that account.
     */
    private static final ConcurrentMap<String, CacheEntry<List<IListEntry>>> cloudCache;
    /**
     * Keyed by the full library Uri (type plus root) and holds the filtered result, or an error
     * holder; the Flushed holder marks a key as invalidated.
     */
    private static final ConcurrentMap<Uri, CacheEntry<List<IListEntry>>> uriCache;
    /**
     * When true, loadData leaves cloud roots out of the top-level listing.
     */
    private final boolean skipPremium;
    private final Uri rootUri;
    private final LibraryType type;
    /**
     * Null when rootUri is the type's top level, which loadData lists as roots rather than
     * entries.
     */
    private final String lastSegment;
    /**
     * Same format as LibraryRoot.localPath for the primary storage, so entryOrder can recognise
     * that root's segment and put it first.
     */
    private static final String localPrefix;

    static {
        DebugFlags.initUserFlags();
        FeatureFlags.isTrackingDisabled();
        // library logging is always off
        logEnabled = false;
        lock = new ReentrantReadWriteLock();
        closed = true;
        listeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ListEntryLoader, Boolean>()));
        pendingGenerations = new ConcurrentHashMap<>();
        cloudCache = new ConcurrentHashMap<>();
        uriCache = new ConcurrentHashMap<>();
        String external_dir = Environment.getExternalStorageDirectory().getPath();
        String local_prefix = "local:";
        // With an external storage path of /storage/emulated/0 this yields
        // "local:/storage/emulated/0/".
        localPrefix = local_prefix + external_dir + "/";
        // local roots first, the primary external storage before all others
        entryOrder = new Comparator<IListEntry>() {
            public int compare(IListEntry entry, IListEntry other) {
                String path = entry.getUri().getLastPathSegment();
                String opath = other.getUri().getLastPathSegment();
                int res = -1;
                // Local segments sort before non-local ones; between two local segments the
                // primary storage root wins, and all other pairs fall back to plain string order
                // of the last segment.
                if (path.startsWith("local:") && !opath.startsWith("local:")) {
                    res = -1;
                } else {
                    if (!path.startsWith("local:") && opath.startsWith("local:")) {
                        res = 1;
                    } else {
                        if ((path.startsWith("local:")) && (opath.startsWith("local:"))) {
                            if (path.equals(localPrefix)) {
                                return -1;
                            }
                            if (opath.equals(localPrefix)) {
                                return 1;
                            }
                        }
                        res = path.compareTo(opath);
                    }
                }
                return res;
            }
        };
    }

    /**
     * The library type is derived from the Uri, and the loader registers itself so that loads
     * finished by other loaders trigger its reload.
     */
    public LibraryLoader2(Uri uri, boolean skipPremium) {
        this.rootUri = uri;
        this.type = LibraryType.fromUri(uri);
        this.lastSegment = uri.getLastPathSegment();
        this.skipPremium = skipPremium;

        registerFragment(this);
    }
    /**
     * Returns null when the account is unknown, the cache is closed, a load of the same generation
     * is already running, or cachePut refused a write; otherwise it returns a shared error holder
     * or a list entry. With fast set it never loads and reports a miss as NotCached. self is left
     * out of the change notification.
     */
    private static CacheEntry<List<IListEntry>> loadCache(Uri targetUri, boolean fast, LibraryLoader2 self) {
        CacheEntry<List<IListEntry>> ans = null;
        String path = targetUri.getLastPathSegment();

        BaseAccount acc = null;
        if (path.startsWith("cloud:")) {
            // substring(6) strips the six characters of "cloud:", leaving the account Uri text.
            acc = AccountList.findAccount(Uri.parse(path.substring(6)));
            if (acc == null)
                return ans;
        }

        // Accounts without search support get RootUnsupported at once, without reading or writing
        // any cache.
        if ((acc != null) && (!acc.isSearchSupported())) {
            ans = CacheErr.RootUnsupported.holder;
        } else {
            CacheEntry<List<IListEntry>> cached = uriCache.get(targetUri);

            // A Flushed marker counts as a miss, so the key gets reloaded.
            if ((cached != null) && (cached.error != CacheErr.Flushed)) {
                ans = cached;
            } else {
                if (fast) {
                    ans = CacheErr.NotCached.holder;
                } else {
                    // Loading does storage or network work and must be off the main thread;
                    // Debug.check only reports a violation.
                    Debug.check(!ThreadUtils.isMainThread());

                    LibraryType type = LibraryType.fromUri(targetUri);
                    FileExtFilter filter = type.filter;

                    int gen = readGeneration();
                    // A negative generation means the cache is closed, so nothing is loaded or
                    // stored.
                    if (gen < 0)
                        return null;
                    // a load of the same generation is already running
                    Integer prevGen = pendingGenerations.put(targetUri, gen);
                    if (prevGen != null) {
                        // This return is taken before the try, so the finally does not run and the
                        // other load's pending entry stays in place.
                        if (prevGen == gen)
                            return null;
                        // A newer generation replaces the older pending marker and proceeds.
                        Debug.check(prevGen < gen);
                    }

                    boolean needsNotify = false;

                    try {
                        // The two-argument remove drops the key only if it holds the Flushed
                        // holder, clearing the marker so cachePut will accept this load; a flush
                        // arriving during the load puts it back, and the final write is then
                        // refused.
                        cloudCache.remove(path, CacheErr.Flushed.holder);
                        uriCache.remove(targetUri, CacheErr.Flushed.holder);
                        CacheEntry<List<IListEntry>> results;
                        try {
                            if (acc != null) {
                                filter = type.filter;
                                // The account's search cache is built once with all extensions and
                                // then reused for every library type.
                                results = cloudCache.get(path);
                                if (results == null) {
                                    List<IListEntry> searchCache = acc.initSearchCache(null, LibraryType.allExtensions);
                                    if (searchCache == null)
                                        results = CacheErr.RootUnsupported.holder;
                                    else
                                        results = new CacheEntry<List<IListEntry>>(searchCache);

                                    // If the shared entry cannot be stored (stale generation,
                                    // closed or flushed), the load is abandoned; the finally still
                                    // clears the pending marker.
                                    if (!cachePut(gen, cloudCache, path, results))
                                        return null;
                                }
                                // With no usable search cache, the account is searched directly by
                                // this type's MIME types and plausible extensions.
                                if (results.value == null) {
                                    List<IListEntry> res = acc.searchByType(filter.getAllowedMimes(), type.plausibleExtensions);
                                    if (res == null)
                                        results = CacheErr.RootUnsupported.holder;
                                    else
                                        results = new CacheEntry<List<IListEntry>>(res);
                                }
                            } else {
                                if (!path.startsWith("local:")) {
                                    Debug.check(false, targetUri.toString());
                                    return ans;
                                }

                                // substring(6) strips "local:", so "local:/storage/emulated/0/"
                                // becomes "/storage/emulated/0/".
                                String actualPath = path.substring(6);
                                if (UriOps.hasMediaUnder(actualPath)) {
                                    results = scanLocalFolder(type, actualPath);
                                } else {
                                    // Roots without media become RootUnsupported, which
                                    // addLocalRoots leaves out of the listing.
                                    results = CacheErr.RootUnsupported.holder;
                                }
                            }

                            if (results == null)
                                return ans;
                        } catch (IOException err) {
                            // The IoError is stored so the top-level listing can show the failure,
                            // and notification happens only if that write was accepted; the holder
                            // is returned either way.
                            needsNotify = cachePut(gen, uriCache, targetUri, CacheErr.IoError.holder);
                            ans = CacheErr.IoError.holder;
                            return ans;
                        }

                        if (results.value != null) {
                            // The list is copied through matchesFilter without the directory
                            // check, applying the type filter and the hidden-path rule to the
                            // shared search cache.
                            List<IListEntry> pruned = new ArrayList<>(results.value.size());
                            for (IListEntry entry : results.value) {
                                if (matchesFilter(entry, filter, false))
                                    pruned.add(entry);
                            }

                            ans = new CacheEntry<List<IListEntry>>(pruned);
                        } else {
                            ans = results;
                        }

                        // Other loaders are notified only when the result was actually stored.
                        needsNotify = needsNotify | cachePut(gen, uriCache, targetUri, ans);
                        return ans;
                    } finally {
                        // The two-argument remove clears the marker only if it still carries this
                        // load's generation, so a newer load's marker survives.
                        pendingGenerations.remove(targetUri, gen);
                        if (needsNotify)
                            notifyFragments(self);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Lists MediaStore paths under the folder, skipping folders that contain .nomedia, and keeps
     * the non-directory entries that pass the type filter. Any Throwable during the query or the
     * iteration replaces the partial list with the IoError holder.
     */
    private static CacheEntry<List<IListEntry>> scanLocalFolder(LibraryType type, String path) {
        CacheEntry<List<IListEntry>> value = new CacheEntry<>(new ArrayList<IListEntry>());
        PathCursorIterator it = null;
        try {
            it = queryLocalPaths(path);
            while (it.hasNext()) {
                String entryPath = it.takeNext();
                IListEntry entry = UriOps.getEntryForPath(entryPath);
                if (matchesFilter(entry, type.filter, true))
                    value.value.add(entry);
            }
        } catch(Throwable error){
            value = CacheErr.IoError.holder;
        }
        finally{
            // Closes the cursor whether or not the scan succeeded.
            IoUtils.closeStream(it);
        }
        return value;
    }
    /**
     * Builds one LibraryRoot per storage root entry; with hideEmpty set, roots with no media under
     * them are dropped.
     */
    public static List<LibraryRoot> listRoots(boolean hideEmpty) {
        List<LibraryRoot> results = new ArrayList<LibraryRoot>();

        for (IListEntry entry : StorageEntries.getRootEntries()) {
            LibraryRoot root = new LibraryRoot(entry);

            if (!hideEmpty || UriOps.hasMediaUnder(root.path)) {
                results.add(root);
            }
        }

        return results;
    }
    /**
     * Starts a background load unless one of the same or a newer generation is pending; for
     * example, pending 3 with gen 4 starts a thread, while pending 4 with gen 4 does not. A
     * duplicate that slips past this check backs off in loadCache. A null self means every
     * registered loader is notified.
     */
    private static void prefetchRoot(int gen, final Uri uri) {
        Integer curGen = pendingGenerations.get(uri);
        if ((curGen == null || curGen < gen)) {
            new Thread() {
                public void run() {
                    try {
                        loadCache(uri, false, null);
                    } catch (Throwable err) {
                        Debug.report(err);
                    }

                }
            }.start();
        }
    }
    /**
     * Appends one row per account. For non-premium users each row is disabled and shows the
     * premium text. Otherwise a fast cache lookup picks the row's form: the account itself, a
     * tap-to-load row, a progress row, an error row or a count row.
     */
    private void addCloudRoots(int generation , List<IListEntry> value) {
        if(!DialogUtils.isPremium()) {
            for(IAccountEntry accRoot : AccountList.getAccountEntries(true)) {

                // The target is rootUri plus one segment such as "cloud:" followed by the account
                // Uri, which is also the cacheKey of the account entry.
                Uri targetUri = this.rootUri.buildUpon().appendPath(cacheKey(accRoot)).build();

                ListItemInfo info = UriOps.getRootInfo(accRoot.getAccount().toUri());
                IListEntry cloudRoot = new LibraryEntry(targetUri, this.getContext().getString(AppResources.StringIds.go_premium_no_internet),
                                                        info.getIconResId(), accRoot.getName());
                cloudRoot.setEnabled(false);
                value.add(cloudRoot);
            }
            return;
        }

        // on a metered network cloud roots are loaded only on demand
        boolean metered = ConnectivityManagerCompat.isActiveNetworkMetered((ConnectivityManager) BaseApplication.get().getSystemService("connectivity"));
        for(IAccountEntry accEntry : AccountList.getAccountEntries(true)){
            Uri targetUri = this.rootUri.buildUpon().appendPath(cacheKey(accEntry)).build();

            // With fast set, loadCache returns null only when the account for this key is not
            // found.
            CacheEntry<List<IListEntry>> entry = loadCache(targetUri, true, null);
            if (entry == null) {
                log("enumCloudRoots", "closed load?", String.valueOf(targetUri));
                continue;
            }

            IListEntry cloudRoot;
            ListItemInfo rootInfo;
            String cloudEntryText;
            if (entry.error == CacheErr.RootUnsupported) {
                // Unsupported accounts appear as their own account entry, using the two-line icon
                // layout.
                cloudRoot = accEntry;
                accEntry.setLayoutResource(AppResources.Ids.icon_two_list_item);
            } else if (entry.error == CacheErr.NotCached) {
                // The tap-to-load row stays enabled; only a loader opened on its Uri runs the full
                // load.
                if (metered) {
                    rootInfo = UriOps.getRootInfo(accEntry.getAccount().toUri());
                    cloudEntryText = rootInfo.getTitle() + " (" + BaseApplication.get().getString(AppResources.StringIds.tap_to_load) + ")";
                    cloudRoot = new LibraryEntry(targetUri, cloudEntryText, rootInfo.getIconResId(), accEntry.getName());
                } else {
                    // On an unmetered network the load starts in the background and a disabled
                    // progress row shows until a notification triggers the reload.
                    prefetchRoot(generation, targetUri);
                    rootInfo = UriOps.getRootInfo(accEntry.getAccount().toUri());
                    cloudEntryText = rootInfo.getTitle() + "";
                    cloudRoot = new LibraryEntry(targetUri, cloudEntryText, rootInfo.getIconResId(), accEntry.getName());
                    cloudRoot.setLayoutResource(AppResources.Ids.progress_two_list_item);
                    cloudRoot.setGridLayoutResource(AppResources.Ids.progress_one_list_item_grid);
                    cloudRoot.setEnabled(false);
                }
            } else if (entry.error == CacheErr.IoError) {
                rootInfo = UriOps.getRootInfo(accEntry.getAccount().toUri());
                cloudRoot = new LibraryEntry(targetUri, this.getContext().getString(AppResources.StringIds.network_exception), rootInfo.getIconResId(), accEntry.getName());
                cloudRoot.setEnabled(false);
            } else {
                rootInfo = UriOps.getRootInfo(accEntry.getAccount().toUri());
                // A loaded root shows its count, for example "Title (12)", and is disabled when
                // the list is empty.
                cloudEntryText = rootInfo.getTitle() + " (" + ((List<IListEntry>) entry.value).size() + ")";
                cloudRoot = new LibraryEntry(targetUri, cloudEntryText, rootInfo.getIconResId(), accEntry.getName());
                if (((List<IListEntry>) entry.value).isEmpty()) {
                    cloudRoot.setEnabled(false);
                }
            }
            value.add(cloudRoot);
        }
    }
    /**
     * Accepts only "lib" Uris. A Uri with no path segment clears both caches and bumps the
     * generation, so writes from in-flight loads are dropped. Otherwise the Uri is marked Flushed;
     * if its segment was a cloud key, every type's Uri for that account is marked as well.
     */
    public static void flushCache(Uri targetUri) {
        if (!Debug.check(targetUri.getScheme().equals("lib")))
            return;

        String host = targetUri.getLastPathSegment();
        lock.writeLock().lock();
        try {
            // Flushing while the cache is closed is reported and ignored.
            if (!Debug.check(!closed))
                return;
            if (host == null) {
                ++generation;

                cloudCache.clear();
                uriCache.clear();
            } else {
                uriCache.put(targetUri, CacheErr.Flushed.holder);
                // Every type's list for an account is pruned from the same shared search cache, so
                // dropping that cache invalidates all Uris ending in the same segment.
                if (cloudCache.remove(host) != null) {
                    for (Uri thisUri : uriCache.keySet()) {
                        if (host.equals(thisUri.getLastPathSegment())) {
                            uriCache.put(thisUri, CacheErr.Flushed.holder);
                        }
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    public static void registerFragment(ListEntryLoader fragment) {
        listeners.add(fragment);
    }

    /**
     * Posts to the main thread; the loader that did the load is skipped because its own loadData
     * already returns the result, and a null self notifies every loader.
     */
    private static void notifyFragments(final LibraryLoader2 self) {
        // Iteration synchronizes on the set, as a Collections.synchronizedSet requires.
        BaseApplication.mainHandler.post(new Runnable() {
            public void run() {
                synchronized (listeners) {
                    for (ListEntryLoader fragment : listeners) {
                        if (fragment != self)
                            fragment.notifyContentChanged();
                    }
                }
            }
        });
    }
    /**
     * Takes the class monitor, the same one loadData holds while copying a cached list, so a list
     * is never copied while it is being edited here.
     */
    public static synchronized void removeEntry(IListEntry removeContent) {
        if (isClosed())
            return;

        String hash = cacheKey(removeContent);
        if (hash == null)
            return;

        // The shared cloud list is edited in place, so entries pruned from it later no longer
        // contain the removed item.
        CacheEntry<List<IListEntry>> entry = cloudCache.get(hash);
        if ((entry != null) && (entry.value != null)) {
            entry.value.remove(removeContent);
        }

        // Also edits every per-type list whose last segment matches the key, for example each
        // type's list under "local:/storage/emulated/0/".
        for (Map.Entry<Uri, CacheEntry<List<IListEntry>>> entryData : uriCache.entrySet()) {
            entry = entryData.getValue();
            if ((entry.value != null)
                && (entryData.getKey().getLastPathSegment().equals(hash))) {
                entry.value.remove(removeContent);
            }
        }
    }
    /**
     * Bumps the generation under the write lock so in-flight loads cannot store results, then
     * clears both maps; openCache checks that they are empty when it reopens.
     */
    public static void closeCache(String cause) {
        LibraryLoader2.log(new String[]{"closeCache", cause});
        lock.writeLock().lock();
        try {
            closed = true;
            generation++;
        } finally {
            lock.writeLock().unlock();
        }
        cloudCache.clear();
        uriCache.clear();
    }
    /**
     * Joins the messages with trailing spaces, for example "LIB2 cacheWrite good <key> ".
     */
    public static void log(String... messages) {
        if (!logEnabled)
            return;

        String primary = "LIB2 ";
        for (String msg : messages)
            primary += msg + " ";
        System.out.println(primary);
    }
    // writes only if the generation is current, the cache is open and the key was not flushed meanwhile
    private static <K, V extends CacheEntry<?>> boolean cachePut(int gen, Map<K, V> map, K key, V value) {
        // Concurrent writers may share the read lock because the maps are concurrent; it only
        // keeps open, close and flush from changing state between these checks and the put.
        lock.readLock().lock();
        V entry = null;
        try {
            if (gen != generation) {
                log("cacheWrite", "old-gen", String.valueOf(key));
                return false;
            }

            if (closed) {
                log("cacheWrite", "closed", String.valueOf(key));
                return false;
            }

            entry = map.get(key);
            boolean flushed = entry != null && entry.error == CacheErr.Flushed;
            if (flushed) {
                log("cacheWrite", "flushed", String.valueOf(key));
            } else {
                map.put(key, value);
                log("cacheWrite", "good", String.valueOf(key));
            }
            // True only when the value was stored.
            return !flushed;
        } finally {
            lock.readLock().unlock();
        }
    }
    /**
     * A null entry fails. With checkDir set, directories fail too. The entry must then pass the
     * type filter and, unless hidden files are shown, must have no path segment starting with "."
     * other than the ".file_commander_files_do_not_delete" exception. For example, a path
     * containing a ".thumbs" segment fails.
     */
    private static boolean matchesFilter(IListEntry entry, FileExtFilter filter, boolean checkDir) {
        if (entry == null) {
            return false;
        } else {
            if((!checkDir) || (!entry.isDirectory())) {
                if (EntryFilter.matches(entry, filter)) {
                    boolean hidden = false;
                    Uri uri = entry.getUri();
                    Iterator<String> segments;
                    if(!HiddenFilesSettings.isShowHiddenEnabled()) {
                        segments = uri.getPathSegments().iterator();

                        while(segments.hasNext()) {
                            String chunk = segments.next();
                            if (chunk.startsWith(".") && !chunk.startsWith(".file_commander_files_do_not_delete")) {
                                hidden = true;
                                break;
                            }
                        }
                    }

                    if (!hidden) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }
    public static Uri rootUriFor(Uri root) {
        IListEntry[] allRoots = StorageEntries.getRootEntries();
        // Yields a Uri only when there is exactly one storage root; with more than one it returns
        // null.
        return allRoots.length > 1 ? null : (new LibraryRoot(allRoots[0])).toRootUri(root);
    }

    /**
     * Account entries map to "cloud:" plus the account Uri, and file entries map to the localPath
     * of the first root containing them. Null is returned for any other entry or for a file
     * outside every root.
     */
    private static String cacheKey(IListEntry entry) {
        if (entry instanceof IAccountEntry) {
            return "cloud:" + ((IAccountEntry) entry).getAccount().toUri();
        } else if (entry instanceof FileListEntry) {
            String path = ((FileListEntry) entry)._file.getAbsolutePath();
            LibraryRoot root = findRootFor(path);
            return root == null ? null : root.localPath;
        } else {
            return null;
        }
    }

    /**
     * Lists every root, including empty ones, with the library type's base Uri rather than rootUri
     * as the parent. Cached roots show a count, misses start a prefetch behind a disabled progress
     * row, and roots without media are omitted.
     */
    private void addLocalRoots(int generation , List<IListEntry> value) {
        List<LibraryRoot> localRoots = listRoots(false);

        for(LibraryRoot libraryRoot : localRoots){
            Uri itemCountUri = libraryRoot.toRootUri(this.type.uri);
            CacheEntry<List<IListEntry>> intervalSinceModif = loadCache(itemCountUri, true, null);

            if(intervalSinceModif == null){
                log("enumLocalRoots", "closed load?", String.valueOf(itemCountUri));
            } else if(intervalSinceModif.error == null){
                String path = libraryRoot.title;
                // For example, "Internal storage (5)" for a root holding five matching entries.
                path = path + " (" + ((List)intervalSinceModif.value).size() + ")";
                IListEntry uri = new LibraryEntry(itemCountUri, path, libraryRoot.icon, (String)null);
                if(((List)intervalSinceModif.value).isEmpty()){
                    uri.setEnabled(false);
                }
                value.add(uri);
            } else if (intervalSinceModif.error == CacheErr.NotCached){
                prefetchRoot(generation, itemCountUri);
                IListEntry uri = new LibraryEntry(itemCountUri, libraryRoot.title, libraryRoot.icon, null);
                uri.setLayoutResource(AppResources.Ids.progress_two_list_item);
                uri.setGridLayoutResource(AppResources.Ids.progress_one_list_item_grid);
                uri.setEnabled(false);
                value.add(uri);
            } else {
                Debug.check(intervalSinceModif.error == CacheErr.RootUnsupported);
            }
        }

    }
    /**
     * Only reopens a closed cache and returns false if it is already open; the generation bump
     * makes writes from loads begun before the reopen fail.
     */
    public static boolean openCache(String cause) {
        lock.writeLock().lock();
        try {
            if (!closed)
                return false;

            Debug.check(cloudCache.isEmpty());
            Debug.check(uriCache.isEmpty());

            closed = false;
            // On overflow, for example Integer.MAX_VALUE plus one, the counter resets to 0,
            // because readGeneration reserves negative values for the closed state.
            if (++generation < 0)
                generation = 0;

            // A null self notifies every registered loader so each one reloads against the
            // reopened cache.
            notifyFragments(null);
            log("openCache", cause, "new-gen:" + generation);
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }
    public static Uri pathToUri(String path) {
        Uri ans;

        // Drops everything up to and including the first '/', so "local:/storage/x" gives
        // "storage/x".
        String packedPath = path.substring(path.indexOf('/') + 1);

        if (path.startsWith("local:")) {
            ans = new Uri.Builder().scheme("file").authority("").encodedPath(packedPath).build();
        } else if (path.startsWith("cloud:")) {
            ans = new Uri.Builder().scheme("account").authority("").encodedPath(packedPath)
                                   .build();
        } else {
            Debug.check(false);
            ans = null;
        }

        return ans;
    }

    private static PathCursorIterator queryLocalPaths(String searchPath) {
        // Each path ends in "/.nomedia", and the folders holding such a file are excluded from the
        // scan.
        List<String> nomediaFiles = UriOps.queryPathsLike("/.nomedia");
        for (int i = 0, count = nomediaFiles.size(); i < count; i++) {
            String exclPath = nomediaFiles.get(i);
            // keep the trailing slash so the folder works as a prefix
            int len = exclPath.length() - ".nomedia".length();
            exclPath = exclPath.substring(0, len);
            nomediaFiles.set(i, exclPath);
        }

        // A trailing slash keeps the LIKE prefix from also matching sibling folders; for example,
        // "/a/b/%" does not match "/a/bc/x".
        if (searchPath != null && !searchPath.endsWith("/"))
            searchPath += "/";

        Cursor cursor = null;

        // A null search path queries every file row.
        if (searchPath == null) {
            cursor = BaseApplication.get().getContentResolver().
                query(UriOps.filesContentUri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
        } else {
            cursor = BaseApplication.get().getContentResolver().query(
                    UriOps.filesContentUri, new String[]{MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.DATA + " like ?",
                    new String[]{searchPath + "%"}, null);
        }

        return new PathCursorIterator(nomediaFiles , cursor);
    }
    /**
     * Dropping IoError entries turns them back into misses, so the next listing retries those
     * roots.
     */
    public static void removeIoErrors() {
        for (Iterator<Map.Entry<Uri, CacheEntry<List<IListEntry>>>> it = uriCache.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Uri, CacheEntry<List<IListEntry>>> e = it.next();
            if (e.getValue().error == CacheErr.IoError)
                it.remove();
        }
    }
    /**
     * Returns the first root, in listRoots order, whose slash-terminated path is a prefix of the
     * given path.
     */
    private static LibraryRoot findRootFor(String path) {
        for (LibraryRoot crt : listRoots(false)) {
            if (path.startsWith(crt.path))
                return crt;
        }
        return null;
    }

    // negative while the cache is closed
    private static int readGeneration() {
        lock.readLock().lock();
        try {
            return closed ? -1 : generation;
        } finally {
            lock.readLock().unlock();
        }
    }

    private static boolean isClosed() {
        lock.readLock().lock();
        try {
            return closed;
        } finally {
            lock.readLock().unlock();
        }
    }
    /**
     * Checks that the segment is local and lies under a known root before running the full load
     * for rootUri.
     */
    private CacheEntry<List<IListEntry>> loadLocal() {
        if (!Debug.check(lastSegment.startsWith("local:")))
            return null;

        String fullPath = lastSegment.substring(6);

        LibraryRoot root = findRootFor(fullPath);
        if (!Debug.check(root != null))
            return null;

        return loadCache(rootUri, false, this);
    }
    @Override
    public final ListResult<IListEntry> loadData() {
        log("loadData()");
        CacheEntry<List<IListEntry>> res = null;

        int gen = readGeneration();
        if (gen < 0)
            return new ListResult<IListEntry>((List<IListEntry>) null);

        if (lastSegment == null) {
            res = new CacheEntry<List<IListEntry>>(new ArrayList<IListEntry>());

            if (!skipPremium)
                addCloudRoots(gen, res.value);

            addLocalRoots(gen, res.value);
        } else if (lastSegment.startsWith("cloud:")) {
            res = loadCache(rootUri, false, this);
        } else if (lastSegment.startsWith("local:")) {
            res = loadLocal();
        } else {
            Debug.check(false);
        }

        // An IoError is dropped with just a log line.
        if ((res != null) && (res.error == CacheErr.IoError)) {
            log("IO_ERROR", rootUri + "");
            res = null;
        }

        // Any other error is reported through Debug.check and dropped whenever that call returns
        // false.
        if ((res != null) && (res.error != null)
            && (!Debug.check(res.error == CacheErr.IoError, res.error.toString())))
            res = null;

        if ((res != null) && (res.value != null)) {
            // Sorts a copy, leaving the cached list itself untouched.
            List<IListEntry> sorted;
            // Holds the same monitor as removeEntry, so the list is not being edited while it is
            // copied.
            synchronized (LibraryLoader2.class) {
                sorted = new ArrayList<IListEntry>(res.value);
            }
            Collections.sort(sorted, entryOrder);
            return new ListResult<IListEntry>(sorted);
        }

        return new ListResult<IListEntry>((List<IListEntry>) null);
    }

    @Override
    protected final void onStartLoading() {
        log("onStartLoading()");

        super.onStartLoading();
    }
    /**
     * Describes one storage root; path always ends in "/", and localPath is the Uri segment and
     * cache key for the root.
     */
    static final class LibraryRoot {
        public final String path;
        public final String title;
        public final int icon;
        public final String localPath;

        public LibraryRoot(IListEntry entry) {
            String unchangedPath = UriOps.getFilePath(entry);
            if (!unchangedPath.endsWith("/"))
                unchangedPath += "/";

            this.path = unchangedPath;

            this.title = entry.getName();
            this.icon = entry.getIcon();
            this.localPath = "local:" + this.path;
        }

        public Uri toRootUri(Uri baseUri) {
            // appendPath encodes the slashes in localPath, so the whole "local:/.../" string stays
            // one segment and getLastPathSegment returns it decoded.
            return baseUri.buildUpon().appendPath(localPath).build();
        }
    }
    /**
     * Holds either a list with a null error or an error with a null value; error-only entries are
     * shared through CacheErr.holder.
     */
    private static final class CacheEntry<T> {
        public final T value;
        public final CacheErr error;

        public CacheEntry(CacheErr error) {
            this.error = error;
            this.value = null;
        }

        private CacheEntry(T v) {
            this.error = null;
            this.value = v;
        }
    }
    // iterates the paths of a cursor, skipping those under excluded folders
    private static final class PathCursorIterator implements Closeable, Iterator<String> {
        private Cursor cursor;
        /**
         * Index of the MediaStore "_data" column, which holds each row's file path.
         */
        private int dataColumn;
        private List<String> excludedPrefixes;
        private String nextPath;

        public PathCursorIterator(List<String> excludedPrefixes, Cursor cursor) {
            this.cursor = cursor;
            this.dataColumn = cursor.getColumnIndex("_data");
            this.excludedPrefixes = excludedPrefixes;
            // Primes the first path so that hasNext is correct before any call to takeNext.
            advance();
        }

        /**
         * Moves the cursor past rows whose path starts with any excluded folder prefix; nextPath
         * stays null once the rows run out.
         */
        private void advance() {
            this.nextPath = null;

            while (this.cursor.moveToNext()) {
                String res = this.cursor.getString(this.dataColumn);
                boolean excluded = false;
                for (String prefix : this.excludedPrefixes) {
                    if (res.startsWith(prefix)) {
                        excluded = true;
                        break;
                    }
                }

                if (!excluded) {
                    this.nextPath = res;
                    break;
                }
            }
        }

        /**
         * Returns the path already prepared and prepares the next one, so it returns null once the
         * iteration is finished.
         */
        public String takeNext() {
            String next = this.nextPath;
            advance();
            return next;
        }

        @Override
        public void close() {
            this.cursor.close();
        }

        @Override
        public boolean hasNext() {
            return this.nextPath != null;
        }

        @Override
        public String next() {
            return takeNext();
        }
    }

    /**
     * Error states a cache entry can carry; Flushed appears only inside uriCache and loadCache
     * treats it as a miss.
     */
    enum CacheErr
    {
        RootUnsupported,
        NotCached,
        Flushed,
        IoError;

        /**
         * One holder per constant; the two-argument removes in loadCache rely on the identity of
         * this shared instance.
         */
        public final CacheEntry holder = new CacheEntry(this);
    }
}
