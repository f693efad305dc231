/*
 * Process-wide cache of network search pages, keyed by query string and tied to one user. forUser
 * creates the single instance with double-checked locking. When asked for a different user, it
 * clears every entry under the cache's monitor before switching. Callers lock the cache object
 * itself when reading or writing entriesByKey.
 */
package app.chat.contactsearch;

import androidx.core.util.ObjectsCompat;

import com.fenlerel.connect.common.beans.ContactSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSearchCache {

    public static class CacheEntry {
        public List<ContactSearchResult> items = new ArrayList<>();
        /**
         * Cursor of the next network page to fetch for this query.
         */
        public String cursor;

        public CacheEntry(List<ContactSearchResult> results, String requestCursor) {
            this.cursor = requestCursor;
        }
    }

    public static volatile ContactSearchCache instance;
    public volatile String userId;
    public HashMap<String, CacheEntry> entriesByKey = new HashMap<>();

    public ContactSearchCache(String userId) {
        this.userId = userId;
    }

    public static ContactSearchCache forUser(String userId) {
        if (instance == null) {
            synchronized (ContactSearchCache.class) {
                if (instance == null) {
                    instance = new ContactSearchCache(userId);
                }
            }
        }
        if (!ObjectsCompat.equals(instance.userId, userId)) {
            ContactSearchCache cache = instance;
            synchronized (cache) {
                cache.entriesByKey.clear();
                cache.userId = userId;
            }
        }
        return instance;
    }
}
