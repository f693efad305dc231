/*
 * Loads the chat list for a list screen, either as a group search or as the full group list.
 * loadData2 sets the loading flag and queues one of two tasks on a single-thread executor. With no
 * search text, it first returns the cached chat items, marked fromCache. The queued task then
 * fetches every page of groups, saves them back to ChatsCache on a separate thread and delivers
 * them. Each task clears the loading flag when it starts and posts its result to the main thread
 * only if no newer load has set the flag again. Failures in a task become an error ChatsResult
 * rather than an exception.
 */
package com.fenlerel.libfilemng.fragment.chats;

import android.text.TextUtils;
import android.util.LongSparseArray;

import app.core2.BaseApplication;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.SimpleEvictingDeque;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.login.groups.GroupsApi;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.contact.photo.PhotoLoader;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.util.net.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ChatsLoader extends ListEntryLoader {

    /**
     * Runs one search request for up to 30 results, where group records and file events arrive in
     * one flat list. Each event is attached to its group's ChatsEntry through entryMap, so an
     * event is kept only if its group appeared earlier in the list.
     */
    LoadTask searchTask = new LoadTask() {
        @Override
        protected ChatsResult loadResults() {
            final ListOptions options = new ListOptions(null, 30);
            ChatsResult result = null;
            GroupsApi api = LoginManager2.getLogin(BaseApplication.get()).getGroupsApi();
            if (api != null && !isLoading()) {
                final List<IListEntry> entries = new ArrayList<>();
                PaginatedResults<GroupSearchResult> searchResult = api.searchGroups2(searchText, options).execute();
                List<GroupSearchResult> items = searchResult.getItems();

                LongSparseArray<ChatsEntry> entryMap = new LongSparseArray<>();

                // Numbers the attached MessageItems 0, 1, 2 and so on across the whole search
                // result, not per group.
                long searchResultId = 0;

                // A newer loadData2 call sets the flag while the request is running, so this stale
                // search is dropped; the null result is also not delivered, because the flag is
                // still set.
                if (isLoading()) return null;

                for (GroupSearchResult groupSearch : items) {

                    GroupProfile chat = groupSearch.getGroup();
                    if (chat != null) {
                        ChatsEntry chatEntry = new ChatsEntry(chat);
                        chatEntry._photoLoader = photoLoader;
                        entryMap.put(chat.getId(), chatEntry);
                        entries.add(chatEntry);
                    } else {
                        GroupFileOrMember action = groupSearch.getEvent();
                        if (action != null) {
                            ChatsEntry entry = entryMap.get(groupSearch.getGroupId());

                            if (entry != null && action.getFile() != null) {
                                GroupEventType type = action.getFile() == null ? GroupEventType.accountsAdded : GroupEventType.filesAdded;

                                MessageItem item = new MessageItem(action.getFile().getName(), action.getDate().getTime(), action.getAddedBy(), searchResultId++,
                                        action.getFile(), false, type);
                                entry._chatItem._searchResults.add(item);
                            }
                        }
                    }
                }
                options.setCursor(searchResult.getNextCursor());

                result = new ChatsResult(entries);
            }

            return result;
        }
    };

    /**
     * Fetches the full group list 100 per page, following the cursor until the server returns
     * none.
     */
    LoadTask contactsLoadTask = new LoadTask() {

        @Override
        protected ChatsResult loadResults() {
            GroupsApi api = LoginManager2.getLogin(BaseApplication.get()).getGroupsApi();
            ChatsResult result = null;
            if (api != null) {
                final List<IListEntry> entries = new ArrayList<>();
                final ListOptions options = new ListOptions(null, 100);

                do {
                    PaginatedResults<GroupProfile> findGroupsResult = api
                            .getGroups(options)
                            .execute();

                    for (GroupProfile chat : findGroupsResult.getItems()) {
                        try {
                            ChatsEntry contactsEntry = new ChatsEntry(chat);
                            contactsEntry._photoLoader = photoLoader;
                            entries.add(contactsEntry);
                        } catch (Exception e) {
                            //Don't add invalid entries
                        }
                    }
                    options.setCursor(findGroupsResult.getNextCursor());
                } while (options.getCursor() != null);

                // Saving runs on its own thread so the cache write does not delay delivery. The
                // cast relies on every entry built above being a ChatsEntry.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ChatsCache cache = ChatsCache.getInstance();
                        ArrayList<ChatItem> chatItems = new ArrayList<>(entries.size());
                        for (int i = 0; i < entries.size(); i++) {
                            chatItems.add(((ChatsEntry) entries.get(i))._chatItem);
                        }
                        cache.save(chatItems);
                    }
                }).start();

                result = new ChatsResult(entries);
            }

            return result;
        }
    };
    PhotoLoader photoLoader;
    /**
     * Volatile because searchTask reads it on the executor thread; a new value takes effect on the
     * next loadData2 call.
     */
    volatile String searchText;
    private ThreadPoolExecutor executor;
    /**
     * True from the moment loadData2 queues a task until that task starts running; it is accessed
     * only through the synchronized setLoading and isLoading.
     */
    private boolean loading;

    {
        // A single worker thread means tasks run one at a time, and allowCoreThreadTimeOut lets
        // that thread end after 60 idle seconds.
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new SimpleEvictingDeque());
        executor.allowCoreThreadTimeOut(true);

    }

    public ChatsLoader(PhotoLoader photoLoader) {
        this.photoLoader = photoLoader;
    }

    @Override
    public void onContentChanged() {
        super.notifyContentChanged();
    }

    public synchronized void setSearchText(String searchText, boolean deep) {
        this.searchText = searchText;
    }

    synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Throws at once when offline; otherwise it returns without waiting. A search returns null and
     * its answer arrives later through deliverData, while the plain view returns the cached list
     * first and the fresh list later.
     */
    @Override
    protected ListResult<IListEntry> loadData2() {
        if (!NetworkUtils.isConnected()) {
            throw new NetworkNotAvailableException();
        }

        ChatsResult result = null;

        setLoading(true);

        if (!TextUtils.isEmpty(searchText)) {

            executor.execute(searchTask);
        } else {
            // The cast expects the stored ArrayList that contactsLoadTask saves. When load returns
            // null, the result is built with null entries.
            ArrayList<ChatItem> chatItems = (ArrayList<ChatItem>) ChatsCache.getInstance().load();
            List<IListEntry> entries = null;
            if (chatItems != null) {
                entries = new ArrayList<>(chatItems.size());
                for (int i = 0; i < chatItems.size(); i++) {
                    ChatsEntry entry = new ChatsEntry(chatItems.get(i));
                    entry._photoLoader = photoLoader;
                    entries.add(entry);
                }
            }
            result = new ChatsResult(entries);
            result.fromCache = true;
            executor.execute(contactsLoadTask);
        }

        return result;
    }

    synchronized boolean isLoading() {
        return loading;
    }

    abstract class LoadTask implements Runnable {

        protected abstract ChatsResult loadResults();

        @Override
        public void run() {
            // Clearing the flag before loading lets a later loadData2 call mark this run as stale.
            // If the flag is true again after loadResults, this result is not delivered.
            setLoading(false);
            ChatsResult result = null;
            try {
                result = loadResults();
            } catch (Throwable e) {
                Throwable exc = e;
                // The cause is rewritten in this order: being offline wins, then the
                // entry-not-found error code matched by its string form. Other non-IO failures are
                // wrapped with a localized message, and IOExceptions pass through unchanged.
                if (!NetworkUtils.isConnected()) {
                    exc = new NetworkNotAvailableException();
                } else if (ApiErrorCode.faeEntryNotFound.toString().equals(e.toString())) {
                    exc = new FolderNotFoundException();
                } else if (!(exc instanceof IOException)) {
                    exc = new Exception(BaseApplication.get().getString(AppResources.StringIds.error_text_while_cannot_access_account_folder), exc);
                }
                result = new ChatsResult(exc);
            }

            if (!isLoading()) {
                final ChatsResult finalResult = result;
                (BaseApplication.mainHandler).post(new Runnable() {
                    @Override
                    public void run() {
                        deliverData(finalResult);
                    }
                });
            }
        }
    }

    public static final class ChatsResult extends ListResult<IListEntry> {
        /**
         * Set only on the immediate result that loadData2 builds from ChatsCache.
         */
        boolean fromCache = false;

        public ChatsResult(List<? extends IListEntry> entries) {
            super(entries);
        }

        public ChatsResult(Throwable e) {
            super(e);
        }
    }
}
