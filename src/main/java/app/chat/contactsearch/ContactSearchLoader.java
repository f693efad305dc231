/*
 * Loads one page of contact search results for query. It tries locally cached chat items first,
 * then a per-user query cache, and otherwise a network search. loadContacts runs on the loader's
 * worker thread. When it needs the network, it starts a DelayedSearchTask thread and returns null,
 * and the answer comes back later through onSuccess or onError, which call deliverResult.
 * onSuccess appends each network page to ContactSearchCache under the query, so a later load of
 * the same query can be served from there.
 */
package app.chat.contactsearch;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.contact.search.GroupResult;

import app.core2.BaseApplication;
import app.login.ApiCallback;
import groups.GroupService;
import app.chat.ChatHelper;
import app.chat.cache.ChatGroupItem;
import app.chat.cache.ChatItem2;
import app.chat.cache.ChatItemWithTime;
import app.chat.cache.ChatListItemBase;
import app.chat.cache.ChatMember;
import app.chat.cache2.ChatCacheManager;
import app.contacts.ContactSearchResult2;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchLoader extends CancellableAsyncLoader implements ApiCallback {

    /**
     * Set from the login service in loadContacts and used by onSuccess to pick the per-user cache,
     * so onSuccess depends on loadContacts having run first.
     */
    public String userId;
    public String query;
    public String cursor;
    /**
     * Passed as the last argument of queryMessages. It is separate from the page index that
     * loadContacts parses from cursor.
     */
    public int offset;
    public int pageSize;

    public ContactSearchLoader(Context context, String query, String cursor, int offset, int pageSize) {
        super(context);
        this.query = query;
        this.cursor = cursor;
        this.offset = offset;
        this.pageSize = pageSize;
    }

    @Override
    public Object loadContacts() throws InterruptedException {
        ILogin login = BaseApplication.getLoginService();
        GroupService service = login.getStorage();
        userId = login.getUserName();

        // Page index parsed from cursor: a null cursor means page 0 and a numeric cursor means its
        // value. A non-numeric cursor gives null, which skips the local lookup.
        Integer offset = 0;
        if (cursor != null) {
            try {
                offset = Integer.valueOf(cursor);
            } catch (Throwable ignored) {
                offset = null;
            }
        }
        ArrayList<ContactSearchResult2> result = new ArrayList<>();
        String resultCursor = null;
        boolean load = true;
        if (offset != null) {
            ChatCacheManager cacheManager = ChatCacheManager.getInstance();
            List<ChatListItemBase> items;
            try {
                List<ChatListItemBase> all = cacheManager.database.queryMessages(ChatHelper.getMyAccountId(), query, -1, -1, this.offset);
                // Example: with pageSize 20, cursor "2" and 50 local items, from = min(40, 50) =
                // 40 and the page is items 40 to 49, 10 rows. Cursor "5" gives from = 50 and an
                // empty page. A failed query is reported and treated as an empty page.
                int from = Math.min(offset * pageSize, all.size());
                items = new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
            } catch (Throwable e) {
                Debug.reportError(e);
                items = new ArrayList<>();
            }
            if (!items.isEmpty()) {
                ArrayList<ContactSearchResult2> searchResults = new ArrayList<>();

                for (ChatListItemBase item2 : items) {
                    if (item2 instanceof ChatGroupItem) {
                        ChatGroupItem chatGroupItem = (ChatGroupItem) item2;
                        GroupResult groupResult = new GroupResult(chatGroupItem.id, chatGroupItem.totalMembers, AvatarView.SearchResults.sectionOf(item2.position), item2.text, chatGroupItem.title);
                        for (ChatMember member : chatGroupItem.items) {
                            groupResult.addMember(AvatarView.SearchResults.toContactResult(member, item2.position, -1));
                        }
                        searchResults.add(groupResult);
                    } else if (item2 instanceof ChatItemWithTime) {
                        ChatItemWithTime chatItemWithTime = (ChatItemWithTime) item2;
                        searchResults.add(AvatarView.SearchResults.toContactResult(chatItemWithTime.message, item2.position, chatItemWithTime.timestamp));
                    } else if (item2 instanceof ChatItem2) {
                        searchResults.add(AvatarView.SearchResults.toContactResult(((ChatItem2) item2).message, item2.position, -1));
                    }
                }
                result.addAll(searchResults);
                // The next local page is the index plus one. The local path moves on to the cache
                // or network only after a page comes back empty.
                resultCursor = String.valueOf(offset + 1);
                load = false;
            } else {
                // Reading the map under the cache's monitor matches the locking in forUser and
                // onSuccess.
                ContactSearchCache cache = ContactSearchCache.forUser(userId);
                ContactSearchCache.CacheEntry entry;
                synchronized (cache) {
                    entry = cache.entriesByKey.get(query);
                }

                if (entry == null) {
                    load = true;
                    resultCursor = null;
                    // With no cached entry, the search goes to the network starting from this
                    // fixed cursor value instead of the local page number.
                    cursor = "ew0KICAic2VjdGlvbiIgOiAib3RoZXIiLA0KICAibG9jYWxDdXJzb3IiIDogbnVsbA0KfQ==";
                } else {
                    // A cached entry is returned whole, with its stored cursor pointing to the
                    // next network page.
                    resultCursor = entry.cursor;
                    List<ContactSearchResult2> converted = AvatarView.SearchResults.toContactResults(new ArrayList<>(entry.items));
                    result.addAll(converted);
                    load = false;
                }
            }
        } else {
            // A cursor that is not a number is treated as a network cursor and passed on
            // unchanged.
            load = true;
            resultCursor = null;
        }

        // firstPage is true only when the request had no cursor, and endReached is true when there
        // is no next cursor or the page is empty.
        ContactSearchData contactSearchResults = null;
        // Returning null while the delayed search runs means this load yields no data, and the
        // results arrive later through deliverResult. An empty query never reaches the network and
        // returns whatever local rows were found.
        if (load && !TextUtils.isEmpty(query)) {
            if (service != null) {
                new Thread(new DelayedSearchTask(this, service)).start();
            }
        } else
            contactSearchResults = new ContactSearchData(result, resultCursor, cursor == null, resultCursor == null || result.isEmpty());

        return contactSearchResults;
    }

    @Override
    public void onError(ApiException error) {
        // Errors reach the loader's consumer as an error-only ContactSearchData.
        deliverResult(new ContactSearchData(error));
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // forceLoad on every start means a restarted loader always reloads rather than reusing an
        // earlier result.
        forceLoad();
    }

    @Override
    public void onSuccess(Object result) {
        PaginatedResults<ContactSearchResult> contactSearchResults = (PaginatedResults<ContactSearchResult>) result;
        // A null response or a null item list delivers an empty final page.
        if (contactSearchResults == null || contactSearchResults.getItems() == null) {
            deliverResult(new ContactSearchData(new ArrayList<ContactSearchResult2>(), null, false, true));
            return;
        }

        ContactSearchCache cache = ContactSearchCache.forUser(userId);
        List<ContactSearchResult> items = contactSearchResults.getItems();
        String nextCursor = contactSearchResults.getNextCursor();
        synchronized (cache) {
            if (items != null) {
                ContactSearchCache.CacheEntry entry = cache.entriesByKey.get(query);
                if (entry == null) {
                    // A new entry starts with the request cursor, so the check below passes and
                    // the first page is always stored.
                    entry = new ContactSearchCache.CacheEntry(null, cursor);
                    cache.entriesByKey.put(query, entry);
                }
                // only append a page that continues the cached one
                if (ObjectsCompat.equals(cursor, entry.cursor)) {
                    List<ContactSearchResult> list = new ArrayList<>(entry.items);
                    list.addAll(items);
                    entry.items = list;
                    // Advancing the stored cursor chains the pages. A page fetched with cursor C
                    // is stored only while the entry still expects C, so a repeated or stale page
                    // is delivered but not cached twice.
                    entry.cursor = nextCursor;
                }
            }
        }
        // Network pages are never marked as first, and a page is final when the server returns no
        // next cursor.
        deliverResult(new ContactSearchData(AvatarView.SearchResults.toContactResults(contactSearchResults.getItems()), contactSearchResults.getNextCursor(), false, contactSearchResults.getNextCursor() == null));
    }
}
