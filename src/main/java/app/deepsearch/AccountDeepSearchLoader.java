/*
 * Deep-search loader for account locations. With an empty query and a strict network connection,
 * the task lists the folder directly. Otherwise it hands the query to the account's recursive name
 * search, whose batches arrive through publishResults. Results, errors and searchedQuery are
 * shared with DeepSearchLoader, which turns them into a LoadResult. Queued uploads that have no
 * cloud file ID yet are merged in as placeholder entries, without replacing entries already found.
 */
package app.deepsearch;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.files.offline.OfflineFilesDatabase;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.tasks.VoidTask;

import cloud.zalneren.tasks.CloudRequestMarker;

import net.ixrino.NetworkUtils;

import app.logging.Logger2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class AccountDeepSearchLoader extends DeepSearchLoader {
    public AccountDeepSearchLoader(@NonNull Uri uri, @NonNull DeepSearchFragment fragment, boolean ignoreHidden, @NonNull BaseAccount baseAccount) {
        super(uri, fragment, ignoreHidden, baseAccount);
    }

    @SuppressLint("StaticFieldLeak")
    public class AccountSearchTask extends VoidTask implements CloudRequestMarker {
        @Nullable
        public String query;

        public AccountSearchTask(String query) {
            this.query = query;
            Logger2.log(4, "RecursiveSearch",
                    " construct (" + this.query + ") onCreate:" + this.hashCode());
        }

        /**
         * Results are keyed by URI, so an entry reported twice in different batches replaces the
         * earlier copy. publishProgress then leads to onProgressUpdate, which reloads the list on
         * the main thread.
         */
        public void publishResults(List<FileEntry> entryList) {
            for (FileEntry entry : entryList) {
                AccountDeepSearchLoader.this.results.put(entry.getUri(), entry);
            }
            publishProgress();
        }

        @Override
        public void doInBackground() {
            Logger2.log(4, "RecursiveSearch", "start (" + this.query + ")");
            // Both conditions must hold for the direct listing. Without a strict network, even an
            // empty or null query goes to searchRecursiveByName.
            if (NetworkUtils.isStrictNetworkAvailable() && TextUtils.isEmpty(this.query)) {
                try {
                    if (isCancelled()) {
                        return;
                    }
                    // The second argument is the loader's useLocalCache flag, taken from the
                    // show-hidden setting at construction.
                    FileEntry[] entries = FileOps.enumFolder(uri, useLocalCache, null);
                    if (entries != null) {
                        for (FileEntry entry : entries) {
                            if (!isHiddenEntry(entry)) {
                                results.put(entry.getUri(), entry);
                                // Runs after each visible entry is added; putIfAbsent inside keeps
                                // repeat calls from replacing anything.
                                addPendingUploads(results);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // The error is kept for the next loadData2, which returns it as a LoadResult
                    // and clears it. Emptying results keeps a partial listing from being shown
                    // next to the error.
                    pendingError.set(ex);
                    results.clear();
                }
            } else {
                try {
                    Logger2.log(4, "RecursiveSearch", "executing... (" + this.query + ") doInBackground:" + this.hashCode());
                    // The task passes itself as the receiver for matches.
                    account.searchRecursiveByName(AccountDeepSearchLoader.this.uri, this.query, this);
                    // searchedQuery is recorded only for a completed search. setSearchText then
                    // lets a longer query that starts with it reuse the current results instead of
                    // starting a new search.
                    if (!isCancelled()) {
                        synchronized (AccountDeepSearchLoader.this) {
                            AccountDeepSearchLoader.this.searchedQuery = this.query;
                        }
                    }
                    // Runs even when the task was cancelled, merging placeholders into whatever
                    // results exist.
                    addPendingUploads(AccountDeepSearchLoader.this.results);
                } catch (Throwable t) {
                    pendingError.set(t);
                    results.clear();
                } finally {
                    Logger2.log(4, "RecursiveSearch", "done executing... (" + this.query + ") doInBackground:" + this.hashCode());
                }
            }
        }

        @Override
        public void onProgressUpdate(Void[] values) {
            // Marks the current data stale, then reloads it so the list picks up the newly added
            // results.
            invalidateData();
            reloadData();
        }

        @Override
        public void onPreExecute() {
            Logger2.log(4, "RecursiveSearch", "preexecute" + " (" + this.query + ")");
            // The context bar shows a loading state from here until onPostExecute or onCancelled
            // turns it off.
            fragment.setContextBarVisibleLoading(true);
        }

        @Override
        public void onPostExecute() {
            Logger2.log(4, "RecursiveSearch", "finished" + " (" + this.query + ")");
            invalidateData();
            reloadData();
            fragment.setContextBarVisibleLoading(false);
        }

        @Override
        public void onCancelled() {
            Logger2.log(4, "RecursiveSearch", "cancel (" + this.query + ") onCancelled:" + this.hashCode());
            fragment.setContextBarVisibleLoading(false);
        }
    }

    @NonNull
    @Override
    public VoidTask createTask(@Nullable String query) {
        return new AccountSearchTask(query);
    }

    /**
     * Reads queued uploads under this loader's URI from the offline database and returns early
     * when there are none. A queued upload whose encoded key already resolves to a file ID for the
     * current user is skipped. Every other upload becomes a not-yet-created entry, added only if
     * its URI is not already a result.
     */
    public final void addPendingUploads(ConcurrentMap<Uri, FileEntry> results) {
        OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();
        Map<Uri, PendingUploadEntry> queuedUploads = readPendingUploads(db.queryPendingUnder(uri));
        if (queuedUploads == null || queuedUploads.isEmpty())
            return;

        String userId = BaseApplication.getLoginService().getCurrentUserId();

        for (Uri queuedKey : queuedUploads.keySet()) {
            String key = CloudUris.getEncodedKey(queuedKey);
            if (CloudUris.toFileId(key, userId) != null)
                continue;
            PendingUploadEntry pendingUpload = queuedUploads.get(queuedKey);
            results.putIfAbsent(queuedKey, FileOps.accountBridge.getNonCreatedEntry(pendingUpload, queuedKey));
        }
    }

    @Override
    public void deliverResult(LoadResult newData) {
        super.deliverResult(newData);
        // After each delivery with a non-empty query, cancelPendingResult is called.
        if (!TextUtils.isEmpty(getStateSync().query))
            cancelPendingResult();
    }

    @Override
    public LoadResult loadData2(DirState state) throws Throwable {
        // With an empty query, cached offline entries seed the results before the base load runs.
        // putIfAbsent keeps entries already found by the live task.
        if (TextUtils.isEmpty(((DeepSearchState) state).query)) {
            FileEntry[] entries = OfflineFiles.getCachedEntries(uri);
            if (entries != null) {
                for (FileEntry entry : entries) {
                    Uri cachedUri = entry.getUri();
                    results.putIfAbsent(cachedUri, entry);
                    addPendingUploads(results);
                }
            }
        }
        return super.loadData2(state);
    }
}
