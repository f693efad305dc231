/*
 * Base loader for recursive search under one URI. Changing the search text schedules, through the
 * main handler, a RestartSearchRunnable 500 ms later. That runnable cancels the running task,
 * clears the shared results and starts a new task from createTask on one static single-thread
 * executor. Tasks fill the concurrent results map and pendingError in the background and ask for
 * reloads. loadData2 then builds the list: an error first, then a finished or still-loading marker
 * when nothing was found, otherwise direct children for an empty query or all results for a
 * non-empty one.
 */
package app.deepsearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.fc_common.library.LibraryLoader2;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.prinevan.FileHelpers;
import app.about.HiddenFilesSettings;
import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.logging.Logger2;
import app.core2.BaseApplication;
import app.backup.FileOps;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.tasks.VoidTask;
import app.files.Locations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DeepSearchLoader extends DirLoader {

    /**
     * The query of the last search that completed without being cancelled, cleared on reset. It is
     * written by the account task under the loader's monitor.
     */
    @Nullable
    public String searchedQuery;
    @Nullable
    public volatile VoidTask currentTask;
    @NonNull
    public final Runnable updateRunnable = new RestartSearchRunnable(this);

    @NonNull
    public final DeepSearchFragment fragment;
    @NonNull
    public final Uri uri;
    @NonNull
    public final BaseAccount account;
    /**
     * When true, entries reporting isRoot() are left out of listings and results, except top-level
     * ones with the lib scheme.
     */
    public final boolean ignoreDirectories;
    public final boolean useLocalCache = HiddenFilesSettings.isShowHiddenEnabled();
    /**
     * Static and single-threaded, so tasks from every loader run one at a time in submission
     * order. A task cancelled without interruption delays the next one until it returns.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    @NonNull
    public final ConcurrentMap<Uri, FileEntry> results = new ConcurrentHashMap<>();
    @NonNull
    public final AtomicReference<Throwable> pendingError = new AtomicReference<>();

    /**
     * Without a given account, the account is looked up from the URI. The first search is
     * scheduled immediately, so it starts 500 ms after construction.
     */
    public DeepSearchLoader(@NonNull Uri uri, @NonNull DeepSearchFragment fragment,
                            boolean ignoreDirectories, @Nullable BaseAccount baseAccount) {
        this.fragment = fragment;
        this.uri = uri;
        if (baseAccount == null) {
            this.account = OfflineFiles.findAccount(uri);
        } else {
            this.account = baseAccount;
        }
        this.ignoreDirectories = ignoreDirectories;
        if (ignoreDirectories)
            LibraryLoader2.activeLoaders.add(this);

        scheduleUpdate();
    }

    @NonNull
    public abstract VoidTask createTask(@Nullable String query);

    /**
     * Only whether diff is zero matters. null, "" and an equal string all leave the state
     * untouched. Example: current null with query "" gives 0, so it returns. Current "ab" with
     * query null gives 1, so it continues.
     */
    @Override
    public synchronized void setSearchText(@Nullable String query) {
        toString();
        // null and empty text count as the same query
        String current = getSearchState().query;
        int diff;
        if (current == null)
            diff = query != null && query.length() >= 1 ? -1 : 0;
        else if (query != null)
            diff = current.compareTo(query);
        else
            diff = current.length() < 1 ? 0 : 1;
        if (diff == 0)
            return;

        getSearchState().query = query;

        // Example: with searchedQuery "rep", typing "repo" only triggers forceContentChanged.
        // Going back to "re", or clearing the text, schedules a full reset and a new search.
        if (!TextUtils.isEmpty(searchedQuery) &&
           (!TextUtils.isEmpty(query) && (query == null || query.startsWith(searchedQuery)))) {
            forceContentChanged();
        } else
            scheduleUpdate();

        super.setSearchText(query);
    }

    @NonNull
    @Override
    public DirState getStateCopy() {
        // Taking the loader's lock makes the copy consistent with setSearchText, which is also
        // synchronized.
        synchronized (this) {
            return (DeepSearchState) super.getStateCopy();
        }
    }

    public DeepSearchState getSearchState() {
        return (DeepSearchState)getState();
    }

    /**
     * Used for top-level entries only; entries reached by recursion do not pass through it.
     */
    public boolean isHiddenEntry(FileEntry e) {
        return ignoreDirectories &&
                e.isRoot() &&
                !e.getUri().getScheme().equals("lib");
    }

    /**
     * Removing before posting debounces restarts. Three calls 200 ms apart produce one reset, 500
     * ms after the last call.
     */
    public void scheduleUpdate() {
        Handler h = BaseApplication.mainHandler;
        h.removeCallbacks(updateRunnable);
        h.postDelayed(updateRunnable, 500L);
    }

    /**
     * cancel(false) does not interrupt a running task, so the new task queues behind it on the
     * single-thread executor. The inner synchronized re-enters the same monitor.
     */
    public final void reset(boolean start) {
        synchronized(this) {
            VoidTask task = currentTask;
            if (task != null)
                task.cancel(false);

            results.clear();
            synchronized(this) {
                searchedQuery = null;
            }
            cancelPendingResult();

            if (start) startSearch();
        }
    }

    /**
     * Reads the query under the loader's lock so the task searches the text set by the latest
     * setSearchText.
     */
    public final synchronized void startSearch() {
        currentTask = createTask(getSearchState().query);
        Logger2.log(4, "RecursiveSearch", "executeOnExecutor new");
        currentTask.executeOnExecutor(executor);
    }

    /**
     * Like getStateCopy, but typed as DeepSearchState; deliverResult uses it to read the query.
     */
    @NonNull
    synchronized public DeepSearchState getStateSync() {
        return (DeepSearchState)super.getStateCopy();
    }

    @Override
    public DirState createState() {
        return new DeepSearchState();
    }

    @Override
    public void onContentChanged() {
        invalidateData();
        reloadData();
    }

    @Override
    public void onReset() {
        // cancel(true) may interrupt the worker; LocalSearchTask catches that InterruptedException
        // and ends quietly.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        cancelPendingResult();
    }

    @Nullable
    @Override
    public synchronized String getSearchText() {
        return getSearchState().query;
    }

    @Override
    public LoadResult loadData2(DirState state) throws Throwable {
        // An error recorded by a task is reported once and then cleared.
        Throwable err = pendingError.getAndSet(null);
        if (err != null)
            return new LoadResult(err);

        // With nothing found, a finished, uncancelled task yields an empty list flagged
        // searchFinished. A task still running, or no task at all, yields null.
        if (results.size() <= 0) {
            VoidTask task = currentTask;
            if (task != null && task.getStatus() == AsyncTask.Status.FINISHED && !task.isCancelled()) {
                LoadResult finished = new LoadResult((List<FileEntry>) null);
                finished.searchFinished = true;
                return finished;
            }
            return null;
        }

        ArrayList<FileEntry> newFilteredEntries = new ArrayList<>(0);
        String q = ((DeepSearchState)state).query;
        // An empty query shows only direct children of uri. Example: with uri ".../Docs/", a key
        // ".../Docs/a.txt" has parent ".../Docs" and is kept, while ".../Docs/sub/b.txt" has
        // parent ".../Docs/sub" and is dropped.
        if (TextUtils.isEmpty(q)) {
            Set<Map.Entry<Uri, FileEntry>> entries = results.entrySet();
            String curr = Locations.trimTrailingSlash(uri);
            // For ftp, everything from '?' on is removed, along with a slash that then ends the
            // path, so the comparison uses the bare folder path.
            if (uri.getScheme().equals("ftp")) {
                int index = curr.indexOf('?');
                if (index >= 0) {
                    curr = curr.substring(0, index);
                    if (curr.endsWith("/")) {
                        curr = curr.substring(0, curr.lastIndexOf("/"));
                    }
                }
            }
            for (Map.Entry<Uri, FileEntry> entry : entries) {
                Uri key = entry.getKey();
                String filePath = Locations.trimTrailingSlash(key);
                int lastIndex = filePath.lastIndexOf('/');
                // Keys with no '/' after trimming are never listed.
                if (lastIndex >= 0) {
                    filePath = filePath.substring(0, lastIndex);
                    String schemeOf = FileOps.getSchemeOf(key);
                    // For zip keys, the parent is rebuilt from path segments 0 and 2 and passed
                    // through getNavParent. Rar parents are normalized so they compare equal to
                    // the current URI.
                    if ("zip".equals(schemeOf)) {
                        filePath = FileOps
                                .getNavParent(Uri.parse(Uri.parse(Locations.getPathSegment(key, 0)).toString() + "/" + Locations.getPathSegment(key, 2)))
                                .toString();
                    } else if ("rar".equals(schemeOf)) {
                        filePath = FileHelpers.normalizeRarUri(Uri.parse(filePath)).toString();
                    }
                    boolean sarUri = Locations.areUrisEqual(Uri.parse(filePath), Uri.parse(curr));
                    // Under a lib location, every result counts as a child regardless of its
                    // parent.
                    boolean fl = sarUri || FileOps.getSchemeOf(Uri.parse(curr)).equals("lib");
                    if (fl) {
                        FileEntry fileEntry = entry.getValue();
                        if (ignoreDirectories && fileEntry.isRoot()) {
                            continue;
                        }
                        newFilteredEntries.add(fileEntry);
                    }
                }
            }
        } else {
            // A non-empty query lists every result except entries reporting isRoot() when
            // ignoreDirectories is set.
            Collection<FileEntry> values = results.values();
            int index = newFilteredEntries.size();
            newFilteredEntries.ensureCapacity(index + values.size());
            for (FileEntry entry : values) {
                if (ignoreDirectories && entry.isRoot()) {
                    continue;
                }
                newFilteredEntries.add(entry);
            }
        }

        return new LoadResult(newFilteredEntries);
    }
}
