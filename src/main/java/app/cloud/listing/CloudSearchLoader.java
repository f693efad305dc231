/*
 * Loads a cloud folder page by page and merges the pages with locally cached entries and pending
 * uploads. loadData2 reads and sorts the folder's cached children from CloudCache. It either
 * returns them directly or files the ones not yet fetched as incoming, then may start a
 * CloudListTask. Each task fetches one page from the saved cursor, stores the next cursor, merges
 * the page into loadedEntries, posts a LoadResult and may chain another page. The loader's monitor
 * guards searchTask, loadedCount and cursor, and each PendingEntryCache's monitor guards its two
 * maps.
 */
package app.cloud.listing;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.onlineDocs.NoAccountException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import app.core2.BaseApplication;
import app.about.OfflineFiles;
import net.ixrino.NetworkUtils;
import app.accounts.files.FileEntry;
import app.files.offline.OfflineFilesDatabase;
import app.about.utils.ActivityUtils;
import app.backup.UriOps;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.FileSorter;
import app.ribbon.viewoptions.LoadResult;
import app.ribbon.viewoptions.ReverseComparator;
import app.offline.CloudCache;
import app.tasks.VoidTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudSearchLoader extends AccountFilesLoader {

    /**
     * State type supplied by createState, so getState can cast the base state to it; it adds the
     * visible position used for prefetch decisions.
     */
    public static class ListLoaderState extends DirState {

        // index of the last visible item, compared with the loaded count to decide on prefetching
        public int visibleCount;

    }

    /**
     * Both maps are keyed by file-id key and keep insertion order: loadedEntries holds entries
     * from fetched pages in page order, and incomingEntries holds cached entries that no fetched
     * page has confirmed yet.
     */
    public class PendingEntryCache {

        public final LinkedHashMap<String, FileEntry> loadedEntries = new LinkedHashMap<>();
        public final LinkedHashMap<String, FileEntry> incomingEntries = new LinkedHashMap<>();

        /**
         * Merges one fetched page. before is true for the first page and after for the last, which
         * leaves the range open on that side. Incoming entries that sort inside the page's range
         * but are absent from it are dropped from the map and deleted from CloudCache.
         */
        public static void merge(
                PendingEntryCache dst,
                List<FileEntry> incoming,
                boolean before,
                boolean after
        ) {
            // Locks the destination cache so collectEntries and loadData2 never see the maps
            // half-updated.
            synchronized (dst) {
                // Update loadedEntries and remove from incomingEntries all newly merged entries,
                for (FileEntry entry : incoming) {
                    // A re-fetched key replaces the earlier entry but keeps its old position,
                    // because put on an existing LinkedHashMap key does not reorder.
                    String key = entry.getFileId().getKey();
                    dst.loadedEntries.put(key, entry);
                    dst.incomingEntries.remove(key);
                }

                // Drop incoming entries that fall inside the loaded range but were not loaded

                HashSet<String> mergedEntries = new HashSet<>();
                for (FileEntry entry : incoming) {
                    mergedEntries.add(entry.getFileId().getKey());
                }

                // first and last bound the page in sort order, and null means unbounded. An empty
                // page leaves both null, so every remaining incoming entry counts as inside the
                // range and is dropped.
                FileEntry first = incoming.isEmpty() || before
                        ? null
                        : incoming.get(0);
                FileEntry last = incoming.isEmpty() || after
                        ? null
                        : incoming.get(incoming.size() - 1);

                // Rebuilds the listing's ordering and reverses it when showHidden is set, which
                // matches the descending direction startSearch requests in that case, so range
                // checks agree with the server's page order.
                DirState state = dst.outer().getState();
                DirSort dirSort = state.sort;
                boolean showFolders = state.showFolders;
                boolean showHidden = state.showHidden;
                Comparator<FileEntry> comparator = FileSorter.getComparator(dirSort, showFolders);
                if (showHidden) {
                    comparator = new ReverseComparator(comparator);
                }

                ArrayList<String> toRemove = new ArrayList<>();
                for (FileEntry entry : dst.incomingEntries.values()) {
                    String key = entry.getFileId().getKey();
                    // Example: for a page whose first entry is B and last is D, a cached C not on
                    // the page is inside the range and removed, while a cached A or E is kept for
                    // other pages.
                    boolean outsideRange = first != null && comparator.compare(entry, first) < 0
                            || last != null && comparator.compare(entry, last) > 0;
                    if (!outsideRange && !mergedEntries.contains(key)) {
                        toRemove.add(key);
                    }
                }

                // Ids are removed from the map first, then from CloudCache in chunks of at most
                // 500 per deleteByIds call; for example, 1,201 ids give calls of 500, 500 and 201.
                if (!toRemove.isEmpty()) {
                    for (String key : toRemove) {
                        dst.incomingEntries.remove(key);
                    }

                    final CloudCache cloudCache;
                    CloudSearchLoader loader = dst.outer();
                    if (loader.isAccountUri){
                        cloudCache = CloudCache.getInstance();
                        synchronized (cloudCache) {
                            final int maxInnerBatch = 500;
                            for (int iOff = 0; iOff < toRemove.size(); iOff += maxInnerBatch) {
                                // subList is a view over toRemove, which is not modified while the
                                // loop runs.
                                List<String> toRemoveInnerBatch = toRemove.subList(iOff, Math.min(iOff + maxInnerBatch, toRemove.size()));
                                cloudCache.dao.deleteByIds(toRemoveInnerBatch);

                            }
                        }
                    } else if (loader.isMyFilesUri) {
                        cloudCache = CloudCache.getInstance();
                        synchronized (cloudCache) {
                            final int maxInnerBatch = 500;
                            for (int iOff = 0; iOff < toRemove.size(); iOff += maxInnerBatch) {
                                List<String> toRemoveInnerBatch = toRemove.subList(iOff, Math.min(iOff + maxInnerBatch, toRemove.size()));
                                cloudCache.dao.deleteByIds(toRemoveInnerBatch);

                            }
                        }
                    } else {
                        cloudCache = CloudCache.getInstance();
                        synchronized (cloudCache) {
                            final int maxInnerBatch = 500;
                            for (int iOff = 0; iOff < toRemove.size(); iOff += maxInnerBatch) {
                                List<String> toRemoveInnerBatch = toRemove.subList(iOff, Math.min(iOff + maxInnerBatch, toRemove.size()));
                                cloudCache.dao.deleteByIds(toRemoveInnerBatch);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Lets the static merge reach the loader that created this cache.
         */
        private CloudSearchLoader outer() {
            return CloudSearchLoader.this;
        }

    }

    /**
     * Only this task's page is accepted; any other task that finishes discards its page. Null when
     * no request is running.
     */
    public CloudListTask searchTask;
    /**
     * Count of fetched entries since the last reset; -1 means no page has arrived yet, which marks
     * the next merged page as the first.
     */
    public int loadedCount;
    /**
     * Start cursor for the next page; null before the first page and whenever a page returned no
     * next cursor.
     */
    public String cursor;

    /**
     * Replaced by resetState and read through getCache under the loader's monitor.
     */
    public PendingEntryCache cache;


    /**
     * Appends placeholder entries for queued uploads that are direct children of a cloud account
     * folder and whose URI does not yet map to a file id. The given list is modified and returned,
     * so it must be mutable; for other URIs it is returned unchanged.
     */
    public static List<FileEntry> appendPendingUploads(
            CloudSearchLoader thisLoader,
            List<FileEntry> fileEntries) {
        if (UriOps.isCloudAccountUri(thisLoader.folderUri)) {
            OfflineFilesDatabase offlineFilesDatabase = OfflineFilesDatabase.getInstance();

            Map<Uri, PendingUploadEntry> pendingUploads = thisLoader.readPendingUploads(
                    offlineFilesDatabase.queryPendingUnder(thisLoader.folderUri));
            if (pendingUploads != null && !pendingUploads.isEmpty()) {
                String accountId = BaseApplication.getLoginService().getAccountId();
                for (Uri uri : pendingUploads.keySet()) {
                    Uri parent = UriOps.getNavParent(uri);
                    boolean directChild = thisLoader.folderUri.equals(parent);
                    if (!directChild || CloudUris.toFileId(CloudUris.getEncodedKey(uri), accountId) != null) {
                        continue;
                    }

                    PendingUploadEntry entry = pendingUploads.get(uri);
                    FileEntry fileEntry = UriOps.accountBridge.getNonCreatedEntry(entry, uri);

                    fileEntries.add(fileEntry);
                }
            }

        }
        return fileEntries;
    }

    // single page cursor-based search
    @SuppressLint("StaticFieldLeak")
    public class CloudListTask extends VoidTask {

        public final String startCursor;
        public SearchRequest.SortOrder sortOrder;

        public String nextCursor;
        public FileEntry[] result;
        public Throwable error;

        public CloudListTask(String startCursor, SearchRequest.SortOrder sortOrder) {
            this.startCursor = startCursor;
            this.sortOrder = sortOrder;
        }

        @Override
        public void doInBackground() {
            try {
                BaseAccount account = OfflineFiles.findAccount(folderUri);
                // listFolder reads the start cursor from listOptions, and the next cursor is read
                // back from it after the call.
                ListOptions listOptions = new ListOptions(startCursor, -1);

                result = ((DorleRiaAccount) account).listFolder(
                        folderUri,
                        true,
                        null,
                        listOptions,
                        sortOrder
                );

                nextCursor = listOptions.getCursor();
            } catch (Throwable err){
                error = err;
            }

            CloudSearchLoader thisLoader = CloudSearchLoader.this;
            Throwable interruptionError = null;

            // Only the current task may touch loader state. After resetState or a newer
            // startSearch this page is dropped without posting. The cursor advances only on
            // success, so a failed page is retried from the same cursor.
            synchronized (thisLoader) {
                if (this != searchTask) {
                    return;
                }

                searchTask = null;
                if (error == null) {
                    thisLoader.cursor = nextCursor;
                }
            }

            if (error != null) {
                PendingEntryCache cache = getCache();
                boolean allConversiesFailed;
                synchronized (cache) {
                    allConversiesFailed = cache.incomingEntries.isEmpty() && cache.loadedEntries.isEmpty();
                }

                // Cancellation is posted and also stored, so the next loadData2 rethrows it.
                // Offline and network errors post nothing and leave the cached listing in place.
                // I/O, account and permission errors are posted as they are. Any other error is
                // posted, wrapped with a generic message, only when no cached or loaded entry
                // exists.
                boolean isCanceled = error instanceof CanceledException;
                if(isCanceled) {
                    interruptionError = error;
                    thisLoader.cancellation = (CanceledException) error;
                } else if (!NetworkUtils.isStrictNetworkAvailable() ||
                        ActivityUtils.isNetworkError(error)) {
                    // offline or network failure: no error result is posted
                } else if (error instanceof IOException
                        || error instanceof NoAccountException ||
                        error instanceof NeedsStoragePermission) {
                    interruptionError = error;
                } else if (allConversiesFailed) {
                    interruptionError = new Exception(BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder), error);
                }

                if (interruptionError != null) {
                    thisLoader.postResult(new LoadResult(interruptionError), false);
                }
            } else {
                // Arrays.asList gives a fixed-size view of the page array, which merge only reads.
                List<FileEntry> entries = Arrays.asList(result);

                boolean isBeginning;
                boolean isEnd;
                synchronized (thisLoader) {
                    // A negative loadedCount marks the first page since the reset. isEnd reads the
                    // cursor stored above, so a page without a next cursor is treated as the last.
                    isBeginning = loadedCount < 0;
                    if (isBeginning) {
                        loadedCount = 0;
                    }
                    loadedCount += entries.size();
                    isEnd = cursor == null;
                }
                PendingEntryCache.merge(getCache(), entries, isBeginning, isEnd);

                ListLoaderState loaderState = getState();
                // Another page is requested when the visible position is within 10 of the loaded
                // count and hasMorePages is false. The same flag appends the null loading marker
                // to the posted list.
                boolean hasMore = shouldPrefetch(loaderState.visibleCount) && !hasMorePages();
                List<FileEntry> entryObjects = collectEntries(hasMore);
                thisLoader.postResult(new LoadResult(entryObjects), true);

                if (hasMore) {
                    startSearch();
                }
            }
        }

    }

    /**
     * True when the folder is the drive's root; its stale rows are the account's own.
     */
    public final boolean isAccountUri;
    /**
     * True for a folder of the user's own files (not the root, recent files or shared files).
     */
    public final boolean isMyFilesUri;

    /**
     * Classifies the folder once; isRecentFilesUri and isSharedUri are inherited flags. resetState
     * sets loadedCount to -1 and creates the first cache.
     */
    public CloudSearchLoader(@NonNull Uri folderUri) {
        super(folderUri);
        isAccountUri = CloudUris.isRootUri(folderUri);
        isMyFilesUri = !isAccountUri && !isRecentFilesUri && !isSharedUri;
        resetState();
    }

    /**
     * Fetched pages were ordered by the old sort, so a changed sort resets paging; when super
     * reports no change, nothing is cleared.
     */
    @Override
    synchronized public boolean setSort(DirSort sort, boolean restoreScrollPos) {
        if (!super.setSort(sort, restoreScrollPos)) {
            return false;
        }
        resetState();
        return true;
    }

    /**
     * cacheEnabled and syncEnabled are both consumed and cleared by loadData2.
     */
    @Override
    synchronized public void setCacheEnabled(boolean enabled) {
        getState().cacheEnabled = enabled;
    }

    @Override
    synchronized public void setSyncEnabled(boolean enabled) {
        getState().syncEnabled = enabled;
    }

    /**
     * The cast holds because createState supplies a ListLoaderState.
     */
    @Override
    synchronized public ListLoaderState getState() {
        return (ListLoaderState) super.getState();
    }

    // synchronized accessor for the current PendingEntryCache
    public final synchronized PendingEntryCache getCache() {
        return cache;
    }

    /**
     * Returns a new list of fetched entries, then unconfirmed cached entries, then pending
     * uploads, then a null marker if asked. Copying under the cache's monitor lets callers use the
     * list without holding the lock.
     */
    public final List<FileEntry> collectEntries(boolean addLoadingMarker) {
        List<FileEntry> entries;

        PendingEntryCache c = getCache();
        synchronized (c) {
            entries = new ArrayList<>(c.loadedEntries.values());
            entries.addAll(c.incomingEntries.values());

            entries = appendPendingUploads(c.outer(), entries);
        }

        if (addLoadingMarker) {
            entries.add(null);
        }

        return entries;
    }

    /**
     * True only once a page has arrived and the cursor is null.
     */
    public final synchronized boolean hasMorePages() {
        return loadedCount >= 0 && cursor == null;
    }

    public final synchronized boolean isSearching() {
        return searchTask != null;
    }

    /**
     * A running task is not stopped; clearing searchTask makes it discard its page when it
     * finishes.
     */
    public final synchronized void resetState() {
        searchTask = null;
        loadedCount = -1;
        cursor = null;
        cache = new PendingEntryCache();
    }

    /**
     * Example: with 50 entries loaded, index 41 qualifies (41 > 40) but 40 does not. Before the
     * first page loadedCount is -1, so any non-negative index qualifies. A strict network check
     * must also pass.
     */
    public final synchronized boolean shouldPrefetch(int lastVisibleItemIndex) {
        int nListNotificationOffsetBeforeBottom = 10;
        return lastVisibleItemIndex > loadedCount - nListNotificationOffsetBeforeBottom &&
                NetworkUtils.isStrictNetworkAvailable();
    }

    /**
     * Maps sort ordinals 1, 2, 3, 5 and 7 to server sort fields, and any other ordinal to name;
     * showHidden selects descending order. The new task replaces searchTask, so any task still
     * running will discard its page.
     */
    public final synchronized void startSearch() {
        DirSort sort = getState().sort;
        SearchRequest.Sort searchSort;
        switch (sort.ordinal()) {
            case 1:
                searchSort = SearchRequest.Sort.size;
                break;
            case 2:
                searchSort = SearchRequest.Sort.contentType;
                break;
            case 3:
                searchSort = SearchRequest.Sort.modified;
                break;
            case 5:
                searchSort = SearchRequest.Sort.created;
                break;
            case 7:
                searchSort = SearchRequest.Sort.shared;
                break;
            default:
                searchSort = SearchRequest.Sort.name;
                break;
        }

        SearchRequest.SortOrder sortOrder = new SearchRequest.SortOrder(searchSort, getState().showHidden ?
                SearchRequest.Direction.desc :
                SearchRequest.Direction.asc);
        searchTask = new CloudListTask(cursor, sortOrder);

        searchTask.start();
    }

    /**
     * Removing the first null and appending it again keeps the loading marker last after the base
     * filtering. The cast requires the base to return an ArrayList.
     */
    @Override
    public List<FileEntry> filterEntries(LoadResult data, DirState dirState) {
        List<FileEntry> entries = super.filterEntries(data, dirState);

        // move loading marker to end
        ArrayList<FileEntry> e = (ArrayList<FileEntry>) entries;
        if (e.remove(null)) {
            e.add(null);
        }

        return entries;
    }

    @Override
    public DirState createState() {
        return new ListLoaderState();
    }

    /**
     * Drops fetched pages and the cursor before the base starts a reload.
     */
    @Override
    public void onContentChanged() {
        resetState();
        super.onContentChanged();
    }

    /**
     * A stored cancellation is rethrown before any work is done. syncEnabled restarts paging from
     * scratch. The cached children are then either returned alone or merged with fetched pages.
     */
    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        CanceledException cancellation = this.cancellation;
        if (cancellation != null) {
            throw cancellation;
        }

        if (dirState.syncEnabled) {
            resetState();
        }

        // listChildren writes a flag into this one-element array; a true flag yields a result even
        // when the listing is empty.
        final boolean[] outOutOfDateValue = new boolean[1];
        PendingEntryCache c = getCache();
        List<FileEntry> cachedEntries;
        synchronized (c) {
            cachedEntries = CloudCache.getInstance().listChildren(c.outer().folderUri, outOutOfDateValue);
        }

        FileSorter.sort(cachedEntries, dirState.sort, dirState.showFolders);

        // Reverses the leading run of entries whose isRoot is true separately from the rest, so
        // that run stays in front. Example: with [r1, r2, f1, f2, f3], fromIndex is 2 and the list
        // becomes [r2, r1, f3, f2, f1].
        if (dirState.showHidden && cachedEntries != null) {
            int fromIndex = 0;
            if (dirState.showFolders) {
                for (Iterator<FileEntry> iterator = cachedEntries.iterator(); iterator.hasNext(); ) {
                    FileEntry entry = iterator.next();
                    if (!entry.isRoot())
                        break;
                    fromIndex++;
                }
            }
            Collections.reverse(cachedEntries.subList(0, fromIndex));
            Collections.reverse(cachedEntries.subList(fromIndex, cachedEntries.size()));
        }


        // Returns only the cached listing, without touching the incoming set or starting a page,
        // and clears the flag so the next load takes the full path. The result is null when the
        // folder has no cached children.
        if (dirState.cacheEnabled) {
            synchronized (this) {
                getState().cacheEnabled = false;
            }

            LoadResult result = cachedEntries != null ? new LoadResult(cachedEntries) : null;
            setSyncEnabled(false);
            return result;
        }

        // Merge cached entries into the set of incoming entries
        c = getCache();
        synchronized (c) {
            // Clear the last set of incoming entries
            c.incomingEntries.clear();

            // Add cached entries that are not loaded yet to the incoming set (none when the
            // folder was never cached)
            if (cachedEntries != null)
            for (FileEntry entry : cachedEntries) {
                // Already fetched keys are skipped, so each key appears once in collectEntries.
                String key = entry.getFileId().getKey();
                if (c.loadedEntries.get(key) == null) {
                    c.incomingEntries.put(key, entry);
                }
            }
        }

        // isSearching is read once: a page started here does not add the loading marker to this
        // result.
        boolean isSearching = isSearching();
        if (!isSearching && !hasMorePages() && shouldPrefetch(((ListLoaderState) dirState).visibleCount)) {
            startSearch();
        }

        List<FileEntry> entries = collectEntries(isSearching);

        // an empty listing yields no result unless the cache flag is set
        LoadResult result = !entries.isEmpty() || outOutOfDateValue[0] ?
                new LoadResult(entries) :
                null;

        // Clearing syncEnabled means the reset at the top runs once per sync request.
        setSyncEnabled(false);
        return result;
    }

}
