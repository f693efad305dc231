/*
 * Disk-backed cache of muted chat ids for the signed-in account, keyed by account id, with one
 * shared instance replaced when the account changes. It does not put an empty set in place of a
 * missing value, so callers in GroupsConfigurationManager check getMutedChats for null.
 */
package app.chat.groups;

import app.chat.ChatHelper;
import app.chat.cache.SerializableDiskCache;

import java.util.HashSet;

public class MutedChatsCache extends SerializableDiskCache {
    public static MutedChatsCache instance = null;
    public String userId;

    @Override // app.chat.cache.SerializableDiskCache
    public String getCacheName() {
        return "muteChatsCache";
    }

    @Override // app.chat.cache.SerializableDiskCache
    public String getCacheKey() {
        return this.userId;
    }

    /**
     * Switching accounts clears the old instance's stored value before a new one is keyed to the
     * current id. A null account id keeps the existing instance.
     */
    public static synchronized MutedChatsCache getInstance() {
        MutedChatsCache mutedChatsCache;
        synchronized (MutedChatsCache.class) {
            String myAccountId = ChatHelper.getMyAccountId();
            MutedChatsCache currentCache = instance;
            // Drop the cache of a previously signed-in account
            if (!(currentCache == null || myAccountId == null || myAccountId.equals(currentCache.userId))) {
                instance.clearValue();
                instance = null;
            }
            if (instance == null) {
                instance = new MutedChatsCache();
                instance.userId = ChatHelper.getMyAccountId();
            }
            mutedChatsCache = instance;
        }
        return mutedChatsCache;
    }

    public static HashSet<Long> getMutedChats() {
        return (HashSet) getInstance().getValue();
    }
}
