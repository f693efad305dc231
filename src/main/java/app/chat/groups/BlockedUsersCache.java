/*
 * Keeps the signed-in account's set of blocked user ids in a disk-backed cache keyed by that
 * account's id. One shared instance exists at a time and is rebuilt when the signed-in account
 * changes. getBlockedUsers reads through getInstance, and getValue puts an empty set in place of a
 * missing stored value, so callers get a set they can edit in place.
 */
package app.chat.groups;

import app.chat.ChatHelper;
import app.chat.cache.SerializableDiskCache;

import java.io.Serializable;
import java.util.HashSet;

public class BlockedUsersCache extends SerializableDiskCache {
    public static BlockedUsersCache instance = null;
    public String userId;

    @Override // app.chat.cache.SerializableDiskCache
    public String getCacheName() {
        return "blockUsersCache";
    }

    @Override // app.chat.cache.SerializableDiskCache
    public String getCacheKey() {
        return this.userId;
    }

    /**
     * If an instance exists for a different account, its stored value is cleared and a new
     * instance is keyed to the current id. A null account id keeps whatever instance exists.
     * Example: the instance holds "a" and "b" is now signed in, so "a"'s value is cleared and a
     * new instance with userId "b" is returned.
     */
    public static synchronized BlockedUsersCache getInstance() {
        BlockedUsersCache blockedUsersCache;
        synchronized (BlockedUsersCache.class) {
            String myAccountId = ChatHelper.getMyAccountId();
            BlockedUsersCache currentCache = instance;
            // Drop the cache of a previously signed-in account
            if (!(currentCache == null || myAccountId == null || myAccountId.equals(currentCache.userId))) {
                instance.clearValue();
                instance = null;
            }
            if (instance == null) {
                instance = new BlockedUsersCache();
                instance.userId = ChatHelper.getMyAccountId();
            }
            blockedUsersCache = instance;
        }
        return blockedUsersCache;
    }

    public static HashSet<String> getBlockedUsers() {
        return (HashSet) getInstance().getValue();
    }

    @Override // app.chat.cache.SerializableDiskCache
    public Serializable getValue() {
        HashSet<String> ids;
        synchronized (this) {
            ids = (HashSet) super.getValue();
            // The empty set is stored in value, so later reads return this same object and
            // in-place edits by callers show up in this cache's memory.
            if (ids == null) {
                ids = new HashSet<>(0);
                synchronized (this) {
                    value = ids;
                }
            }
        }
        return ids;
    }
}
