/*
 * Loads the chat list or chat search results for the chats fragment in two stages. loadData2
 * returns at once whatever the disk cache holds for the current query. When online, it also posts
 * a server task to the main thread, and that task later delivers a fresh result through
 * postResult. Results for a query other than the current one are skipped. Changing the search text
 * either refreshes the full list or starts a search task directly.
 */
package app.chats;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import app.core2.BaseApplication;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatsLoader extends DirLoader {

    @NonNull
    public ChatsFragment fragment;

    /**
     * Static, so it is shared by every ChatsLoader instance: a task started by any loader cancels
     * the previous one, whichever loader started it.
     */
    @Nullable
    public static ChatsLoadTask currentTask;

    public ChatsLoader(@NonNull ChatsFragment fragment) {
        Debug.check(true);
        this.fragment = fragment;
    }

    @WorkerThread
    @Override
    public LoadResult loadData2(DirState state) throws Throwable {
        // The state must be a ChatsLoadParams, which createState supplies.
        ChatsLoadParams p = (ChatsLoadParams) state;
        ChatsResult result = buildResult(p);
        // Offline, the cached chats are shown as they are; with none cached for the query the
        // load fails.
        if (!NetworkUtils.isStrictNetworkAvailable()) {
            if (result.allEntries == null) {
                throw new NetworkNotAvailableException();
            }
            // Setting hasMore to false stops deliverResult from calling cancelPendingResult; no
            // server task is started in this case.
            result.hasMore = false;
            return result;
        }
        ChatsLoadTask task;
        // A null or empty query lists all groups; any other query runs a server search.
        if (TextUtils.isEmpty(p.query)) {
            task = new GroupsListTask(p, this);
        } else {
            task = new ChatsSearchTask(p, this);
        }


        // Posted to the main handler because startTask is a main-thread method. By the time it
        // runs, startTask may drop the task if the query has changed or loading has stopped.
        BaseApplication.mainHandler.post(() -> startTask(task));
        return result;
    }

    @NonNull
    @WorkerThread
    public ChatsResult buildResult(ChatsLoadParams params) {
        List<ChatItem> cacheItems = ChatsCache.getInstance().getChats(params.query);
        List<FileEntry> entries = null;
        int unseen = 0;
        if (cacheItems != null) {
            entries = new ArrayList<>(cacheItems.size());
            for (ChatItem item : cacheItems) {
                ChatsEntry entry = new ChatsEntry(item);
                // Counts chats that have unseen messages, not the messages themselves. For
                // example, chats with 5, 0 and 2 unseen messages give 2.
                unseen += item.getUnseenMsgNum() > 0 ? 1 : 0;
                entries.add(entry);
            }
        }

        ChatsResult result = new ChatsResult(entries, true);
        result.newEventCount = unseen;
        // True only when nothing is cached for the query and the query is empty, that is, a
        // full-list load with an empty cache. Any cached list, or any search, gives false.
        result.hasMore = cacheItems != null || !TextUtils.isEmpty(params.query) ? false : true;
        result.state = params;

        return result;
    }

    @Override
    public void deliverResult(LoadResult result) {
        super.deliverResult(result);
        ChatsResult r = (ChatsResult) result;
        // Only a result with hasMore set, a full list with nothing cached, leads to
        // cancelPendingResult after delivery. The null check lets a null result pass through.
        if (r != null && r.hasMore) {
            cancelPendingResult();
        }
    }

    @Override
    public void onContentChanged() {
        refreshContent();
    }

    @Override
    public void setSearchText(@Nullable String newSearchText) {
        synchronized (this) {
            // Empty text is turned into null, so the state holds either null or a non-empty query.
            newSearchText = DirLoader.nullIfEmpty(newSearchText);
            ChatsLoadParams p = (ChatsLoadParams) getState();
            p.query = newSearchText;

            // Clearing the search reloads the full list and hides the context bar. Otherwise a
            // search starts at once. p.query is set before this point, so the task's query equals
            // getSearchText and startTask accepts it.
            if (TextUtils.isEmpty(newSearchText)) {
                refreshContent();
                fragment.setContextBarVisible(false);
            } else {
                startTask(new ChatsSearchTask((ChatsLoadParams) getStateCopy(), this));
            }
        }
    }

    @Nullable
    @Override
    public synchronized String getSearchText() {
        return ((ChatsLoadParams) getState()).query;
    }

    @Override
    public boolean shouldSkipDelivery(LoadResult result, DirState state) {
        ChatsLoadParams p1 = (ChatsLoadParams) result.state;
        ChatsLoadParams p2 = (ChatsLoadParams) state;
        // Delivers a result only when its query equals the current one. For example, a list result
        // with a null query that arrives after the user typed "ab" is skipped.
        return !DialogUtils.areEqual(p1.query, p2.query);

    }

    @Override
    public LoadResult errorResult(Throwable t) {
        return new ChatsResult(t);
    }

    // Only one chats task runs at a time; a new one cancels the previous
    @MainThread
    public final synchronized void startTask(ChatsLoadTask task) {
        // Ignored while the loader is stopped or reset, and for a query the user has since changed:
        // a list load read before a search was typed would otherwise cancel that search.
        if (!loading || !DialogUtils.areEqual(task.params.query, getSearchText()))
            return;
        // The previous task is cancelled before the new one is stored, so at most one task is
        // tracked at a time.
        if (currentTask != null)
            currentTask.cancel(true);
        currentTask = task;
        task.executeOnExecutor(ActivityUtils.executor);
    }

    /**
     * Set by onStartLoading and cleared by onStopLoading and onReset. startTask reads it from the
     * main thread, hence volatile.
     */
    @Deprecated
    public volatile boolean loading;

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        loading = true;
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        loading = false;
    }

    @Override
    public void onReset() {
        super.onReset();
        loading = false;
    }

    @NonNull
    @Override
    public DirState createState() {
        return new ChatsLoadParams();
    }

    @NonNull
    @Override
    public synchronized DirState getStateCopy() {
        return super.getStateCopy();
    }
}
