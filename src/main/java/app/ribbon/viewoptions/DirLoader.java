/*
 * Loads a folder listing in the background through the subclass's loadData2, then sorts it,
 * filters it and builds selection data against a snapshot of DirState. Setters change the state
 * under the loader's monitor and call onContentChanged. onForceLoad defers the real force load to
 * the main handler, where the callbacks' selected and excluded Uris are copied into state first.
 * loadInBackground reuses a result posted through postResult or the last delivered one, unless a
 * full reload was requested, so most changes only re-sort and re-filter. Finished results reach
 * Callbacks.onLoaded through the LoaderManager callbacks set up in initLoader.
 */
package app.ribbon.viewoptions;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.accounts.files.FileEntry;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.favorites.BookmarkManager;
import app.files.ReversedView;
import app.files.misc.FileFilters;
import app.files.offline.OfflineFilesDatabase;
import com.fenlerel.util.IoUtils;
import analyzer.cards.DeepSizeLoader;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public abstract class DirLoader extends AsyncTaskLoader<LoadResult> {
    /**
     * No-op default, so callbacks is never null before a caller sets its own; its null sets are
     * read as empty by syncStateAndForceLoad.
     */
    public static Callbacks emptyCallbacks = new Callbacks() {
        @Nullable
        @Override
        public Set<Uri> getUris() {
            return null;
        }

        @Nullable
        @Override
        public Set<Uri> getUrisWithHash(int[] excludedUrisHash) {
            return null;
        }

        @Override
        public void onLoaded(@Nullable LoadResult result) {
        }
        

        @Override
        public void onEntriesReady(List<FileEntry> fileEntries, DirState state) {

        }
    };

    @Deprecated
    @NonNull
    public DirState state;
    /**
     * False between onStartLoading and onStopLoading; volatile because it can be read off the main
     * thread.
     */
    public volatile boolean stopped = true;
    public Callbacks callbacks = emptyCallbacks;
    
    /**
     * Runs on the main handler through forceLoadRunnable, just before the real force load. If the
     * callback returns a set but leaves hash[0] at 0, the set's own hashCode becomes
     * selectionHash. A null set gives hash 0 and an empty set. Because loadAndFilter compares
     * selectionHash, a changed excluded set forces a re-filter.
     */
    public static void syncStateAndForceLoad(DirLoader loader) {
        Set<Uri> uris = loader.callbacks.getUris();

        if (uris == null) {
            uris = Collections.emptySet();
        }

        loader.state.selectedUris = uris;

        int[] hash = new int[1];
        Set<Uri> urisWithHash = loader.callbacks.getUrisWithHash(hash);
        if (urisWithHash == null) {
            urisWithHash = Collections.emptySet();
        } else if (hash[0] == 0) {
            hash[0] = urisWithHash.hashCode();
        }
        loader.state.selectionHash = hash[0];
        loader.state.excludedUris = urisWithHash;
        loader.superOnForceLoad();
    }

    public interface Callbacks {
        @Nullable
        Set<Uri> getUris();

        @Nullable
        Set<Uri> getUrisWithHash(int[] excludedUrisHash);

        void onLoaded(@Nullable LoadResult result);

        void onEntriesReady(List<FileEntry> fileEntries, DirState state);
    }

    /**
     * Clears forceLoadPending before syncing, so a force load requested during the sync can post
     * again.
     */
    public final Runnable forceLoadRunnable = new Runnable() {
        @Override
        public void run() {
            forceLoadPending = false;
            syncStateAndForceLoad(DirLoader.this);
        }
    };
    /**
     * Holds a result handed in by postResult; loadInBackground takes it once with getAndSet(null)
     * and uses it as the previous result.
     */
    public final AtomicReference<LoadResult> pendingResult = new AtomicReference<>();
    /**
     * One-shot flag, consumed in loadAndFilter, that makes filterEntries run again even when sort
     * and filters are unchanged.
     */
    public final AtomicBoolean reloadRequested = new AtomicBoolean(false);

    /**
     * One-shot flag. When set, loadInBackground ignores the last result, so loadData2 reads the
     * data again, and refreshContent keeps lastResult for comparison.
     */
    public final AtomicBoolean forceReload = new AtomicBoolean();

    @Nullable
    public volatile LoadResult lastResult;
    /**
     * True after a non-null delivery and false after deliverResult(null); onContentChanged uses it
     * to decide whether to clear the UI.
     */
    public boolean delivered;
    /**
     * True from onForceLoad's post until forceLoadRunnable runs, so repeated force loads in
     * between collapse into one.
     */
    public boolean forceLoadPending;

    public DirLoader() {
        super(BaseApplication.get());
        this.state = createState();
    }

    /**
     * Maps the AllFilesFilter singleton to null, so "no filter" has a single form that the filter
     * checks test against.
     */
    public static FileExtFilter nullIfAllFiles(FileExtFilter filter) {
        return filter == AllFilesFilter.INSTANCE ? null : filter;
    }

    /**
     * Turns "" into null and leaves null and non-empty text as they are.
     */
    public static String nullIfEmpty(String text) {
        return text != null && text.isEmpty() ? null : text;
    }

    /**
     * Compares element by element in order with isSameAs. If either list is null, the result is
     * false, even when both are null. [x,y] against [x,y] gives true; [x,y] against [y,x] gives
     * false.
     */
    public static boolean sameEntries(@Nullable List<FileEntry> a, @Nullable List<FileEntry> b) {
        if (a != null && b != null) {
            int size = a.size();
            if (size != b.size())
                return false;

            for (int i = 0; i < size; i++) {
                if (!a.get(i).isSameAs(b.get(i)))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a DirSelection from the selectable entries. The totals come from selection when one
     * is given; otherwise they are counted here, and duplicate Uris are logged with tag. Example:
     * A is a file, B is a root folder, and selectedUris is {B}. Then all is {A,B}, files=1,
     * roots=1, selected is {B}, selectedRoots=1 and selectedFiles=0. Null input gives
     * DirSelection.EMPTY.
     */
    @NonNull
    public static DirSelection createSelection(@NonNull List<FileEntry> entries, @Nullable DirSelection selection,
            @NonNull Set<Uri> selectedUris, @Nullable String tag) {
        int selectedFiles = 0;
        if (!Debug.wtf(entries == null) && !Debug.wtf(selectedUris == null)) {
            // Sizing the maps at 1.4 times the expected count keeps them under HashMap's default
            // 0.75 load factor, so they don't rehash while filling.
            HashMap<Uri, FileEntry> selected = new HashMap<>((int) (selectedUris.size() * 1.4));
            int roots;
            Map all;
            int files;
            if (selection != null) {
                all = selection.allEntries;
                files = selection.allFileCount;
                roots = selection.rootCount;
            } else {
                HashMap<Uri, FileEntry> map = new HashMap<>((int) (entries.size() * 1.4));
                files = 0;
                roots = 0;
                for (FileEntry e : entries) {
                    if (!e.isSelectable())
                        continue;
                    if (map.put(e.getUri(), e) != null)
                        Debug.log(e.getUri().toString() + " \u2588 " + tag);
                    if (!e.isDirectory())
                        files++;
                    if (e.isRoot())
                        roots++;
                }
                all = map;
            }

            int selectedRoots = 0;
            if (!selectedUris.isEmpty()) {
                for (FileEntry e : entries) {
                    if (!e.isSelectable() || !selectedUris.contains(e.getUri()))
                        continue;
                    selected.put(e.getUri(), e);
                    if (!e.isDirectory())
                        selectedFiles++;
                    if (e.isRoot())
                        selectedRoots++;
                    // Stops as soon as every selected Uri is matched; if some are not in entries,
                    // the whole list is scanned.
                    if (selected.size() == selectedUris.size())
                        break;
                }
            }
            return new DirSelection(all, roots, files, selected, selectedRoots, selectedFiles);
        }
        return DirSelection.EMPTY;
    }

    /** Requests a full reload (not re-filter) for the next data load. */
    public void requestForceReload() {
        forceReload.set(true);
    }

    /**
     * Calls the base onContentChanged, not the override, so lastResult is kept and no null result
     * is delivered.
     */
    public void forceContentChanged() {
        super.onContentChanged();
    }

    /**
     * The new state is stored first and then normalized, so both filters and searchText use null
     * for "none".
     */
    public synchronized void setState(DirState newState) {
        state = newState;
        newState.typeFilter = nullIfAllFiles(newState.typeFilter);
        newState.nameFilter = nullIfAllFiles(newState.nameFilter);
        newState.searchText = nullIfEmpty(newState.searchText);
        super.onContentChanged();
    }

    public synchronized void setShowFolders(boolean showFolders) {
        state.showFolders = showFolders;

        // The loader's own onContentChanged: a library (LibraryLoader2) reads its folders or files again.
        onContentChanged();
    }

    @Nullable
    public synchronized String getSearchText() {
        return state.searchText;
    }

    /**
     * Uses the base onContentChanged, so lastResult stays and the next load re-filters it rather
     * than reading the data again.
     */
    public synchronized void setHideRoots(boolean value) {
        state.hideRoots = value;

        super.onContentChanged();
    }

    /**
     * Nothing happens when the normalized text equals the current text. A change reaches
     * loadAndFilter, which compares searchText and re-filters.
     */
    public synchronized void setSearchText(@Nullable String text) {
        text = nullIfEmpty(text);
        if (Objects.equals(text, state.searchText))
            return;

        state.searchText = text;

        super.onContentChanged();
    }

    /**
     * After this, lastResultCopy returns null, so the next loadInBackground calls loadData2 unless
     * a pending result is waiting.
     */
    public void cancelPendingResult() {
        if (lastResult != null)
            lastResult.outdated = true;
        lastResult = null;
    }

    /** The result last delivered; null until one was. */
    @Nullable
    public LoadResult getResult() {
        return lastResult;
    }

    @Nullable
    public LoadResult getLoadResult() {
        return lastResult;
    }

    /** Drops the cached result, so the next load reads the data again. */
    public void invalidateData() {
        cancelPendingResult();
    }

    /** Starts a load; after invalidateData it reads the data again. */
    public void reloadData() {
        forceContentChanged();
    }

    public void setFilterEnabled(boolean useFilter) {
        setUseFilter(useFilter);
    }

    /**
     * Unlike most setters, this one drops the last result, so changing useFilter makes the data
     * load again.
     */
    public synchronized void setUseFilter(boolean useFilter) {
        state.useFilter = useFilter;
        cancelPendingResult();
        super.onContentChanged();
    }

    /**
     * Returns true only when sort or showHidden changed. In mergeList, showHidden selects the
     * reversed order.
     */
    public synchronized boolean setSort(DirSort sort, boolean showHidden) {
        Debug.check(sort != DirSort.Nothing || !showHidden);
        if (state.sort == sort && state.showHidden == showHidden)
            return false;

        state.sort = sort;
        state.showHidden = showHidden;

        super.onContentChanged();

        return true;
    }

    public synchronized void setViewMode(DirViewMode viewMode) {
        if (state.viewMode == viewMode)
            return;

        state.viewMode = viewMode;

        super.onContentChanged();
    }

    public synchronized void setFilter(FileExtFilter filter) {
        filter = nullIfAllFiles(filter);
        if (Objects.equals(filter, state.nameFilter))
            return;

        state.nameFilter = filter;

        super.onContentChanged();
    }

    /**
     * Parameter a is the state the list was ordered for, and b is the new state. If sort and
     * showFolders match and showHidden also matches, the list is returned as it is. If only
     * showHidden differs, it is reversed from dirPos (0 when folders are not shown) instead of
     * sorted again. In every other case it is sorted in place by b.sort and reversed when
     * b.showHidden is set. sortDiff[0] is set whenever the order may have changed.
     */
    public final List<FileEntry> mergeList(@Nullable DirState a, List<FileEntry> list, int dirPos, DirState b, @Nullable boolean[] sortDiff) {
        if (a != null && a.sort == b.sort && a.showFolders == b.showFolders) {
            if (a.showHidden == b.showHidden)
                return list;

            if (sortDiff != null)
                sortDiff[0] = true;

            list = CommonUtils.reversed(list, b.showFolders ? dirPos : 0);
            return moveFirstSelectableToTop(list);
        }

        if (sortDiff != null)
            sortDiff[0] = true;

        // Unwraps a reversed view, so the sort works on the underlying list.
        if (list instanceof ReversedView)
            list = ((ReversedView) list).list;

        FileSorter.sort(list, b.sort, b.showFolders);

        if (b.showHidden) {
            list = CommonUtils.reversed(list, b.showFolders ? dirPos : 0);
            list = moveFirstSelectableToTop(list);
        }

        return list;
    }

    /**
     * A shallow clone taken under the monitor; sets, filters and the pattern are shared with the
     * live state.
     */
    @NonNull
    public synchronized DirState getStateCopy() {
        return state.copyState();
    }

    /**
     * Error results count as no result. The caller gets a clone, not lastResult itself.
     */
    @Nullable
    public LoadResult lastResultCopy() {
        LoadResult res = lastResult;
        if (res == null || res.error != null)
            return null;
        else
            return res.clone();
    }

    /**
     * The id must not have a loader yet. onLoadFinished reads the callbacks field at delivery
     * time, so a later setter takes effect.
     */
    public final void initLoader(LoaderManager loaderManager, int id) {
        Debug.check(loaderManager.getLoader(id) == null);

        loaderManager.initLoader(id, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public Loader<LoadResult> onCreateLoader(int loaderId, Bundle args) {
                Debug.check(id == loaderId);
                return DirLoader.this;
            }

            @Override
            public void onLoadFinished(Loader loader, @Nullable Object _result) {
                LoadResult result = (LoadResult) _result;
                callbacks.onLoaded(result);
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        });
    }

    public LoadResult errorResult(Throwable e) {
        return new LoadResult(e);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    public DirState createState() {
        return new DirState();
    }

    /**
     * The caller must already hold the loader's monitor.
     */
    public DirState getState() {
        Debug.check(Thread.holdsLock(this));
        return state;
    }

    /**
     * Drops the last result. If one was shown, loading is started and no force load is queued,
     * null is delivered so the UI clears before the new load. The base call then starts a load, or
     * records the change when the loader is stopped.
     */
    @Override
    public void onContentChanged() {
        cancelPendingResult();

        if (delivered && isStarted() && !forceLoadPending) {
            deliverResult(null);
        }

        super.onContentChanged();
    }

    /**
     * Without a pending force reload, the last result is dropped. With one, it is kept so
     * loadInBackground can compare the fresh entries against it.
     */
    public final void refreshContent() {
        if (!forceReload.get()) {
            cancelPendingResult();
        }

        super.onContentChanged();
    }

    /**
     * Keeps the last result but makes loadAndFilter run filterEntries again on it.
     */
    public synchronized void requestReload() {
        this.reloadRequested.set(true);
        super.onContentChanged();
    }

    /**
     * Applies only when moveFirstSelectable is set and there is no search. The list is copied and
     * the first entry whose shouldMoveToTop is true goes to index 0: [a,b*,c] becomes [b,a,c].
     * When no entry qualifies, the original list is returned.
     */
    public final List<FileEntry> moveFirstSelectableToTop(List<FileEntry> list) {
        if (!state.moveFirstSelectable || state.getSearchPattern() != null)
            return list;

        ArrayList<FileEntry> c = new ArrayList<>(list);

        FileEntry first = null;
        for (int i = 0; i < c.size(); i++) {
            if (!c.get(i).shouldMoveToTop())
                continue;
            first = c.get(i);
            break;
        }

        if (first == null)
            return list;

        c.remove(first);
        c.add(0, first);
        return c;
    }

    /**
     * With an invalid view mode the loader is marked started but loads nothing.
     */
    @Override
    public void onStartLoading() {
        stopped = false;
        if (!state.viewMode.isValid)
            return;

        onContentChanged(); // deliver results (if available) or start loading (if there is no result)
    }
    /**
     * Defers the base force load to the main handler, where syncStateAndForceLoad copies the
     * selection into state first.
     */
    @Override
    public final void onForceLoad() {
        if (forceLoadPending)
            return;

        forceLoadPending = true;
        BaseApplication.mainHandler.post(forceLoadRunnable);
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
        stopped = true;
    }

    /**
     * A non-null result that is not marked loaded fails the check and is dropped. Null only resets
     * delivered and is passed on.
     */
    @Override
    public void deliverResult(LoadResult result) {
        if (result != null && !Debug.check(result.loaded))
            return;

        delivered = (result != null);

        if (result != null) {
            if (lastResult == result)
                lastResult = result.clone();
            lastResult = result;
        }

        super.deliverResult(result);
    }

    /**
     * With filter set, the result is prepared and sorted now against the current state (mergeList
     * with no old state always sorts). It is dropped when its entries match the last delivered
     * ones. Otherwise the main thread stores it as the pending result, and the next background
     * load takes it as the previous result.
     */
    public void postResult(@NonNull LoadResult result, boolean filter) {
        if (filter && result.allEntries != null) {
            prepareResult(result);

            DirState state = getStateCopy();

            result.allEntries = mergeList(null, result.allEntries, result.rootCount, state, null);

            LoadResult current = lastResultCopy();
            if (current != null) {
                if (sameEntries(current.allEntries, result.allEntries))
                    return; // unchanged, don't deliver to UI
            }
        }

        // deliver
        BaseApplication.mainHandler.post(()-> deliverInBackgroundResult(result));
    }

    /**
     * A subclass can refuse the result through shouldSkipDelivery. The base onContentChanged keeps
     * lastResult.
     */
    public void deliverInBackgroundResult(LoadResult result) {
        if (!shouldSkipDelivery(result, state)) {
            pendingResult.set(result);

            super.onContentChanged();
        }
    }

    /** NOT UI THREAD! */
    @Override
    public final LoadResult loadInBackground() {
        DirState state = getStateCopy();
        Debug.check(state.viewMode.isValid);

        boolean force = forceReload.getAndSet(false);

        LoadResult lastRes = lastResultCopy();
        LoadResult ret;

        ret = pendingResult.getAndSet(null);
        LoadResult prevRes = ret != null || force ? ret : lastRes;

        AtomicBoolean finished = new AtomicBoolean();

        try {
            if (isSlowLoad()) {
                // Watchdog after 6 * 1000 ms = 6 s. The finished flag, set in finally, tells
                // LoadingHintRunnable the load has ended.
                BaseApplication.mainHandler.postDelayed(new LoadingHintRunnable(this, finished), 6 * 1000);
            }

            ret = loadAndFilter(prevRes, state);
            if (ret == null)
                return null;
        } catch (Throwable e) {
            ret = errorResult(e);
        } finally {
            finished.set(true);
        }

        // Storing state on the result lets the next loadAndFilter compare it against the newer
        // state.
        ret.loaded = true;
        ret.state = state;

        if (ret.cancelled) {
            ret.outdated = true;
        } else {
            // A forced reload counts as outdated when its filtered entries match the last ones and
            // the data version is unchanged or negative.
            ret.outdated = force && lastRes != null && sameEntries(ret.filteredEntries, lastRes.filteredEntries)
                    && (lastRes.getDataVersion() == ret.getDataVersion() || ret.getDataVersion() < 0);
        }
        return ret;
    }

    /**
     * Starting from the previous result, or fresh data when there is none, this orders and filters
     * the entries for state. A null old state marks a fresh result: errors go back untouched, and
     * the result is prepared once.
     */
    public final LoadResult loadAndFilter(@Nullable LoadResult prevRes, DirState state) throws Throwable {
        LoadResult result;
        
        if (prevRes == null) {
            result = loadData2(state);
            if (result == null)
                return null;
        } else {
            result = prevRes;
        }

        DirState oldState = result.state;
        
        if (oldState == null) {
            if (result.error != null)
                return result; // preserve error result
            prepareResult(result);
        }
        boolean[] sortDiff = {false};
        List<FileEntry> entries = mergeList(oldState, result.allEntries, result.rootCount, state, sortDiff);
        result.allEntries = entries;

        boolean typeChanged = oldState == null || !FileExtFilter.equalFilters(oldState.typeFilter, state.typeFilter);

        // Enabled flags are recomputed only when the type filter changed. A fresh result with no
        // type filter keeps the flags as loaded.
        if (typeChanged && (oldState != null || state.typeFilter != null)) {
            sortDiff[0] = true;
            if (state.typeFilter == null) {
                for (FileEntry e : entries)
                    e.setEnabled(isItemEnabled(e, state));
            } else {
                for (FileEntry e : entries)
                    e.setEnabled(isItemEnabled(e, state) && FileFilters.isVisible(e, state.typeFilter));
            }
        }

        boolean filterChanged = oldState == null;
        if (oldState != null)
            filterChanged = !FileExtFilter.equalFilters(oldState.nameFilter, state.nameFilter) ||
                    !TextUtils.equals(oldState.searchText, state.searchText) ||
                    oldState.selectionHash != state.selectionHash ||
                    oldState.viewMode != state.viewMode;

        // Re-filtering resets the focus. A filter change also drops the old selection so its
        // totals are counted again.
        if (sortDiff[0] || filterChanged || reloadRequested.getAndSet(false)) {
            List<FileEntry> pFiles = result.filteredEntries = filterEntries(result, state);
            result.focusIndex = -1;
            result.focusTarget = null;

            if (filterChanged)
                result.selection = null;

            result.empty = pFiles.isEmpty();

            if (pFiles instanceof ArrayList) {
                ArrayList<FileEntry> l = (ArrayList<FileEntry>) pFiles;
                // The extra capacity of 15 leaves room for entries added later without growing the
                // list. filterEntries always returns a new list, so allEntries is not affected.
                l.ensureCapacity(l.size() + 15);
            }
            // Called on the background thread with the new filtered list.
            callbacks.onEntriesReady(pFiles, state);
        }

        // Runs on every load, so the selection follows state.selectedUris even when nothing was
        // re-filtered.
        result.selection = createSelection(result.filteredEntries, result.selection, state.selectedUris, callbacks.toString());
        
        return result;
    }

    /**
     * Runs once per result, guarded by prepared. It removes entries that fail the basic checks,
     * counts roots, sets writable flags from bookmarks, marks offline files and applies pending
     * cloud uploads.
     */
    public final void prepareResult(@NonNull LoadResult result) {
        if (result.prepared)
            return;
        // Loaders give a null listing for an empty folder.
        if (result.allEntries == null)
            result.allEntries = new ArrayList<>();

        List<FileEntry> entries = result.allEntries;

        boolean deepScan = this instanceof DeepSizeLoader;
        for (int i = 0; i < entries.size(); i++) {
            FileEntry fileEntry = entries.get(i);
            // A rejected entry is swapped with the last one, so order is not kept. i-- re-checks
            // the moved entry. [a,x,b] with x rejected becomes [a,b], and b is then checked at
            // index 1. When the last entry is rejected, it is just removed.
            if (!FileFilters.passesBasicChecks(fileEntry, deepScan)) {
                // replace the rejected element with the last one
                FileEntry last = result.allEntries.remove(result.allEntries.size() - 1);
                if (i < result.allEntries.size()) {
                    result.allEntries.set(i, last);
                    i--;
                }
            }
        }

        int numOfRoots = 0;
        for (FileEntry entry: result.allEntries) {
            entry.clearCache();
            if (entry.isRoot())
                numOfRoots++;
        }
        result.rootCount = numOfRoots;

        entries = result.allEntries;

        // An entry with an account key is writable when some bookmark has the same account type
        // and key. Any other entry is writable only when its own Uri is bookmarked. With no
        // bookmarks the flags stay as they are.
        if (!entries.isEmpty()) {
            final Set<Uri> bMarks = getBookmarkUris();
            if (bMarks != null && !bMarks.isEmpty()) {
                Set<String> authorities = new HashSet<>();
                String auth;
                for (Uri uri : bMarks) {
                    auth = FileOps.getAccountKey(uri);
                    if (auth != null)
                        authorities.add(AccountType.fromUri(uri) + "_" + auth);
                }

                for (FileEntry fileEntry : entries) {
                    auth = FileOps.getAccountKey(fileEntry.getUri());
                    if (auth != null) {
                        fileEntry.setWritable(authorities.contains(AccountType.fromUri(fileEntry.getUri()) + "_" + auth));
                    } else {
                        fileEntry.setWritable(bMarks.contains(fileEntry.getUri()));
                    }
                }
            }
        }

        FileOps.offlineFiles.setAvailableOfflineFiles(result.allEntries);

        // injecting pending items into results
        entries = result.allEntries;

        // Pending uploads are read only when at least one entry has a cloud Uri. Matched uploads
        // are removed from the map, and the loop ends once it is empty.
        if (FileManagerUtils.isCloudEnabled()) {
            boolean accountsExist = false;
            for (FileEntry fileEntry : entries) {
                accountsExist = FileOps.isCloudUri(fileEntry.getUri());
                if (accountsExist)
                    break;
            }

            if (accountsExist) {
                OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();

                Cursor cursor = db.queryPendingUploads(true);
                Map<Uri, PendingUploadEntry> pendingUploads = readPendingUploads(cursor);

                if (pendingUploads != null && !pendingUploads.isEmpty()) {
                    for (FileEntry fileEntry : entries) {
                        if (pendingUploads.isEmpty())
                            break;

                        PendingUploadEntry entry = pendingUploads.remove(fileEntry.getUri());
                        if (entry != null) {
                            fileEntry.setVisible(true);
                            fileEntry.setExtension(entry.getExtension());
                            fileEntry.setSortOrder(entry.getSortOrder());
                        }
                    }
                }
            }
        }

        result.prepared = true;
    }

    /**
     * Overridable; this version collects the Uris of BookmarkManager.getBookmarks(false).
     */
    @Nullable
    public Set<Uri> getBookmarkUris() {
        Set<Uri> bMarks = new HashSet<>();

        List<BookmarkInfo> bookmarks = BookmarkManager.getBookmarks(false);
        for (BookmarkInfo info : bookmarks)
            bMarks.add(info.getUri());

        return bMarks;
    }

    /**
     * A subclass returning true gets the delayed loading hint in loadInBackground.
     */
    public boolean isSlowLoad() {
        return false;
    }

    public boolean shouldSkipDelivery(LoadResult result, DirState state) {
        return false;
    }

    public boolean isItemEnabled(FileEntry e, DirState state) {
        return true;
    }

    /**
     * Always returns a new list. Checks run in order: hidden roots, name filter, excluded Uris,
     * then search. The search is a case-insensitive literal match anywhere in the name, since
     * getSearchPattern quotes the text.
     */
    public List<FileEntry> filterEntries(LoadResult result, DirState state) {
        Collection<FileEntry> src = result.allEntries;

        // Fast path copies everything when no filter is set and roots are not hidden.
        if (state.nameFilter == null && state.excludedUris.isEmpty() && state.searchText == null && !state.hideRoots)
            return new ArrayList<>(src);


        Pattern pattern = state.getSearchPattern();
        boolean deepScan = this instanceof DeepSizeLoader;

        ArrayList<FileEntry> ret = new ArrayList<>(src.size());

        for (FileEntry e : src) {
            if (state.hideRoots && e.isRoot())
                continue;
            if (state.nameFilter != null && !FileFilters.passesFilter(e, state.nameFilter, deepScan))
                continue;
            if (state.excludedUris.contains(e.getUri()))
                continue;
            if (pattern != null && !pattern.matcher(e.getName()).find())
                continue;
            ret.add(e);
        }

        return ret;
    }

    /**
     * A null cursor gives null. Rows are keyed by Uri, so a later row replaces an earlier one with
     * the same Uri. The cursor is closed after the last row.
     */
    public Map<Uri, PendingUploadEntry> readPendingUploads(Cursor cursor) {
        if (cursor == null)
            return null;

        Map<Uri, PendingUploadEntry> entries = new HashMap<>();

        PendingUploadEntry entry;
        String uriStr;
        Uri uri;
        long size;
        String status;

        int taskId;

        while (cursor.moveToNext()) {
            uriStr = cursor.getString(cursor.getColumnIndex("cloud_uri"));
            size = cursor.getLong(cursor.getColumnIndex("size"));
            status = cursor.getString(cursor.getColumnIndex("status"));
            taskId = cursor.getInt(cursor.getColumnIndex("taks_id"));

            uri = Uri.parse(uriStr);
            entry = new PendingUploadEntry(uri, null, status, size, taskId, null,null, null, null);
            entries.put(entry.getUri(), entry);
        }

        IoUtils.close(cursor);

        return entries;
    }

    /**
     * Only updates state, with no content change, so the values take effect with the next load's
     * state snapshot.
     */
    public synchronized void setOpenTarget(Uri itemUri, boolean flagA, boolean flagB) {
        state.openUri = itemUri;
        state.openFlagA = flagA;
        state.openFlagB = flagB;
    }
    /**
     * Runs on the background thread. Returning null ends the load with no result.
     */
    public abstract LoadResult loadData2(DirState state) throws Throwable;

    /**
     * Lets the static syncStateAndForceLoad reach the base force load, bypassing the deferring
     * override.
     */
    private void superOnForceLoad() {
        super.onForceLoad();
    }
}
