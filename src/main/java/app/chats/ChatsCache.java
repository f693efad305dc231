/*
 * Per-account disk cache of chat lists, keyed by the signed-in account id. It holds one map from
 * search query to chat items, where the empty string stands for no query. getInstance replaces the
 * singleton when the account id changes, clearing the old account's stored value first. Each read
 * or write fetches the whole map from the underlying serializable cache, and a stored value of
 * another type is treated as empty.
 */
package app.chats;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.fenlerel.libfilemng.fragment.chats.ChatItem;

import app.chat.ChatHelper;
import app.chat.cache.SerializableDiskCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatsCache extends SerializableDiskCache {

    public String userId;
    /**
     * Shared singleton. Only getInstance should hand it out, because that method swaps it when the
     * account changes.
     */
    public static ChatsCache instance;

    /**
     * Synchronized on the class, so two callers can't both see a stale account and create two
     * caches.
     */
    public synchronized static ChatsCache getInstance() {
        String userId = ChatHelper.getMyAccountId();
        ChatsCache cache = instance;
        // Drop the cache of a previously signed-in account
        if (cache != null && !ObjectsCompat.equals(userId, cache.userId)) {
            instance.clearValue();
            instance = null;
        }

        if (instance == null) {
            instance = new ChatsCache();
            instance.userId = ChatHelper.getMyAccountId();
        }

        return instance;
    }

    @NonNull
    @Override
    public String getCacheName() {
        return "chatsCache";
    }

    @Override
    public String getCacheKey() {
        return userId;
    }


    public final List<ChatItem> putChats(String queryText, ArrayList<ChatItem> list) {
        ConcurrentHashMap<String, List<ChatItem>> map = null;
        try {
            map = (ConcurrentHashMap<String, List<ChatItem>>) getValue();
        } catch (ClassCastException ignored) {

        }
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }

        // A null query is stored under "", the same key getChats(null) and getAllChats read. The
        // method returns the list previously stored for that query, or null if there was none.
        List<ChatItem> oldValue = map.put(queryText == null ? "" : queryText, list);
        // The whole map is written back on every put, not just the changed entry.
        setValue(map, false);
        return oldValue;
    }

    public ArrayList<ChatItem> getChats(String queryText) {

        Map<String, ArrayList<ChatItem>> map = null;
        try {
            map = (ConcurrentHashMap<String, ArrayList<ChatItem>>) getValue();
        } catch (ClassCastException ignored) {

        }

        // Returns null when nothing is cached, the value has another type, or the query has no
        // entry.
        return map != null ? map.get(queryText == null ? "" : queryText) : null;
    }

    public ArrayList<ChatItem> getAllChats() {
        return getChats(null);
    }
}
