package app.chat.groups;

import android.util.LongSparseArray;
import android.util.Pair;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.office.chat.Conversation;

import app.chats.ChatsCache;
import app.chat.ChatHelper;
import app.chat.cache.ChatMessagesCache;
import app.chat.pending.ChatMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide holder of block and mute state. Stored state lives in the two caches. The sets
 * below only gather results while a server sync runs.
 */
public class GroupsConfigurationManager {
    public static GroupsConfigurationManager instance = null;
    /**
     * Copy-on-write sets let the loader thread and the update methods touch them concurrently
     * while iterating.
     */
    public volatile Set<String> blockedUserIds = new CopyOnWriteArraySet();
    public volatile Set<Long> mutedChatIds = new CopyOnWriteArraySet();
    public volatile Set<Long> unknownAddedChatIds = new CopyOnWriteArraySet();
    public volatile boolean syncing;

    public static synchronized GroupsConfigurationManager getInstance() {
        GroupsConfigurationManager groupsConfigurationManager;
        synchronized (GroupsConfigurationManager.class) {
            if (instance == null) {
                instance = new GroupsConfigurationManager();
            }
            groupsConfigurationManager = instance;
        }
        return groupsConfigurationManager;
    }

    /**
     * Applies (accountId, blocked) pairs. Only ids whose state really changed are saved and
     * broadcast. An empty list, or one with no changes, writes nothing.
     */
    public synchronized void updateBlockedUsers(List<Pair<String, Boolean>> list) {
        HashSet<String> blockedUsers = BlockedUsersCache.getBlockedUsers();
        ArrayList<String> arrayList = new ArrayList<>();
        for (Pair<String, Boolean> pair : list) {
            String userId = pair.first;
            boolean booleanValue = pair.second.booleanValue();
            boolean contains = blockedUsers.contains(userId);
            if (booleanValue && !contains) {
                blockedUsers.add(userId);
                arrayList.add(userId);
            } else if (!booleanValue && contains) {
                blockedUsers.remove(userId);
                arrayList.add(userId);
            }
            // Keep a running sync in step with local changes
            if (this.syncing) {
                if (booleanValue) {
                    this.blockedUserIds.add(userId);
                } else {
                    this.blockedUserIds.remove(userId);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            BlockedUsersCache.getInstance().setValue(blockedUsers, false);
            ChatHelper.broadcastBlockedUsers(arrayList);
        }
    }

    /**
     * Replaces the cached blocked set with the synced one and broadcasts the ids that differ on
     * either side. For example, cache {a,b} and server {b,c} broadcast [a,c]. The pending set is
     * emptied afterwards.
     */
    public final synchronized void commitBlockedUsers() {
        // Snapshot, so ids added during the commit do not change what is compared and saved.
        HashSet hashSet = new HashSet(this.blockedUserIds.size());
        hashSet.addAll(this.blockedUserIds);
        HashSet<String> blockedUsers = BlockedUsersCache.getBlockedUsers();
        ArrayList arrayList = new ArrayList();
        Iterator it = blockedUsers.iterator();
        while (it.hasNext()) {
            String userId = (String) it.next();
            if (!hashSet.contains(userId)) {
                arrayList.add(userId);
            }
        }
        Iterator it2 = hashSet.iterator();
        while (it2.hasNext()) {
            String userId = (String) it2.next();
            if (!blockedUsers.contains(userId)) {
                arrayList.add(userId);
            }
        }
        // The disk write is skipped when nothing changed.
        if (!hashSet.equals(BlockedUsersCache.getBlockedUsers())) {
            BlockedUsersCache.getInstance().setValue(hashSet, false);
        }
        if (arrayList.size() > 0) {
            ChatHelper.broadcastBlockedUsers(arrayList);
        }
        this.blockedUserIds.clear();
    }

    /**
     * Saves the synced mute set, then compares it against each chat's own muted flag rather than
     * the old cache. Each mismatching chat maps its group id to the synced state. The pending set
     * is emptied afterwards.
     */
    public final void commitMutedChats() {
        HashSet hashSet = new HashSet(this.mutedChatIds.size());
        hashSet.addAll(this.mutedChatIds);
        if (!hashSet.equals(MutedChatsCache.getMutedChats())) {
            MutedChatsCache.getInstance().setValue(hashSet, false);
        }
        new ChatMessagesCache(0L);
        List<ChatItem> allChats = ChatsCache.getInstance().getAllChats();
        LongSparseArray longSparseArray = new LongSparseArray();
        // With no chat list, the cache is still replaced but no chat is updated.
        if (allChats != null) {
            for (ChatItem chatItem : allChats) {
                boolean isMuted = chatItem.isMuted();
                long groupId = chatItem.getGroupId();
                if ((!isMuted && hashSet.contains(Long.valueOf(groupId))) || (isMuted && !hashSet.contains(Long.valueOf(groupId)))) {
                    longSparseArray.put(groupId, Boolean.valueOf(!isMuted));
                }
            }
        }
        if (longSparseArray.size() > 0) {
            ChatHelper.applyMuteStates(longSparseArray, false);
        }
        this.mutedChatIds.clear();
    }

    public boolean isUserBlocked(String userId) {
        return BlockedUsersCache.getBlockedUsers().contains(userId);
    }

    public boolean isChatMuted(long chatId) {
        Set<Long> mutedChats = MutedChatsCache.getMutedChats();
        // getMutedChats can return null, which counts as not muted.
        return mutedChats != null && mutedChats.contains(Long.valueOf(chatId));
    }

    /**
     * Records the chat id, then clears addedByUnknown on its profile. The conversation is only
     * passed on when the flag was actually set.
     */
    public void clearAddedByUnknown(final long chatId) {
        this.unknownAddedChatIds.add(Long.valueOf(chatId));
        Conversation openConversation = ChatMessages.openConversation(chatId);
        GroupProfile profile = openConversation.getGroupProfile();
        if (profile.getAddedByUnknown() != null) {
            profile.setAddedByUnknown(null);
            ChatMessages.runSerialized(openConversation);
        }
    }

    public void setChatMuted(long chatId, boolean muted) {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new Pair(Long.valueOf(chatId), Boolean.valueOf(muted)));
        updateMutedChats(arrayList);
    }

    /**
     * Same rules as updateBlockedUsers. A null cache value starts from an empty set, which is
     * saved if anything changed.
     */
    public void updateMutedChats(List<Pair<Long, Boolean>> list) {
        HashSet<Long> mutedChats = MutedChatsCache.getMutedChats();
        if (mutedChats == null) {
            mutedChats = new HashSet();
        }
        ArrayList<Long> arrayList = new ArrayList<>();
        for (Pair<Long, Boolean> pair : list) {
            boolean contains = mutedChats.contains(pair.first);
            long longValue = pair.first.longValue();
            boolean booleanValue = pair.second.booleanValue();
            if (booleanValue && !contains) {
                mutedChats.add(Long.valueOf(longValue));
                arrayList.add(Long.valueOf(longValue));
            } else if (!booleanValue && contains) {
                mutedChats.remove(Long.valueOf(longValue));
                arrayList.add(Long.valueOf(longValue));
            }
            // Keep a running sync in step with local changes
            if (this.syncing) {
                if (booleanValue) {
                    this.mutedChatIds.add(Long.valueOf(longValue));
                } else {
                    this.mutedChatIds.remove(Long.valueOf(longValue));
                }
            }
        }
        if (!arrayList.isEmpty()) {
            MutedChatsCache.getInstance().setValue(mutedChats, false);
            ChatHelper.broadcastMutedChats(arrayList);
        }
    }
}
