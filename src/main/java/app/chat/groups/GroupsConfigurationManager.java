/*
 * Shared manager for per-account block and mute state, which is stored in BlockedUsersCache and
 * MutedChatsCache. Local changes go through updateBlockedUsers and updateMutedChats, which write
 * back and broadcast only ids whose state actually changed. During a server sync,
 * GroupsConfigLoader fills blockedUserIds and mutedChatIds while syncing is set. The commit
 * methods then replace the cached sets with the synced ones, broadcast or apply the differences,
 * and empty the pending sets. unknownAddedChatIds records chats whose added-by-unknown marker was
 * cleared.
 */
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

public class GroupsConfigurationManager {
    public static GroupsConfigurationManager instance = null;
    /**
     * These pending sets are copy-on-write, so a commit copying them sees a snapshot while other
     * threads add or remove ids.
     */
    public volatile Set<String> blockedUserIds = new CopyOnWriteArraySet();
    public volatile Set<Long> mutedChatIds = new CopyOnWriteArraySet();
    public volatile Set<Long> unknownAddedChatIds = new CopyOnWriteArraySet();
    /**
     * While this is set, each update also writes the caller's requested state into the pending
     * set, so the following commit does not undo a local change made mid-sync.
     */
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
     * Each pair is (user id, blocked). Only transitions count as changes. Example: cache {a} with
     * list [(a,true),(b,true),(a,false)] gives no change for the first pair, adds b, then removes
     * a. The result is changed [b,a] and cache {b}. The cached set is edited in place and
     * persisted only when something changed.
     */
    public synchronized void updateBlockedUsers(List<Pair<String, Boolean>> list) {
        HashSet<String> blockedUsers = BlockedUsersCache.getBlockedUsers();
        ArrayList<String> changedIds = new ArrayList<>();
        for (Pair<String, Boolean> pair : list) {
            String userId = pair.first;
            boolean blocked = pair.second.booleanValue();
            boolean wasBlocked = blockedUsers.contains(userId);
            if (blocked && !wasBlocked) {
                blockedUsers.add(userId);
                changedIds.add(userId);
            } else if (!blocked && wasBlocked) {
                blockedUsers.remove(userId);
                changedIds.add(userId);
            }
            // Keep a running sync in step with local changes
            if (this.syncing) {
                if (blocked) {
                    this.blockedUserIds.add(userId);
                } else {
                    this.blockedUserIds.remove(userId);
                }
            }
        }
        if (!changedIds.isEmpty()) {
            BlockedUsersCache.getInstance().setValue(blockedUsers, false);
            ChatHelper.broadcastBlockedUsers(changedIds);
        }
    }

    /**
     * The changed ids are the symmetric difference between the cached and synced sets. Example:
     * cache {a,b} and synced {b,c} give changed [a,c]. The pending set is copied first so later
     * additions do not affect this commit.
     */
    public final synchronized void commitBlockedUsers() {
        HashSet syncedIds = new HashSet(this.blockedUserIds.size());
        syncedIds.addAll(this.blockedUserIds);
        HashSet<String> blockedUsers = BlockedUsersCache.getBlockedUsers();
        ArrayList changedIds = new ArrayList();
        Iterator it = blockedUsers.iterator();
        while (it.hasNext()) {
            String userId = (String) it.next();
            if (!syncedIds.contains(userId)) {
                changedIds.add(userId);
            }
        }
        Iterator it2 = syncedIds.iterator();
        while (it2.hasNext()) {
            String userId = (String) it2.next();
            if (!blockedUsers.contains(userId)) {
                changedIds.add(userId);
            }
        }
        // A fresh read is compared, and the synced set is written only when it differs.
        if (!syncedIds.equals(BlockedUsersCache.getBlockedUsers())) {
            BlockedUsersCache.getInstance().setValue(syncedIds, false);
        }
        if (changedIds.size() > 0) {
            ChatHelper.broadcastBlockedUsers(changedIds);
        }
        // Emptied so the next sync starts from nothing.
        this.blockedUserIds.clear();
    }

    /**
     * Saves the synced mute set, then compares it against each chat's own muted flag rather than
     * the old cache. Each mismatching chat maps its group id to the synced state. The pending set
     * is emptied afterwards.
     */
    public final void commitMutedChats() {
        HashSet syncedIds = new HashSet(this.mutedChatIds.size());
        syncedIds.addAll(this.mutedChatIds);
        if (!syncedIds.equals(MutedChatsCache.getMutedChats())) {
            MutedChatsCache.getInstance().setValue(syncedIds, false);
        }
        new ChatMessagesCache(0L);
        List<ChatItem> allChats = ChatsCache.getInstance().getAllChats();
        LongSparseArray changedStates = new LongSparseArray();
        if (allChats != null) {
            for (ChatItem chatItem : allChats) {
                boolean isMuted = chatItem.isMuted();
                long groupId = chatItem.getGroupId();
                // The flag flips when the chat's muted state disagrees with the synced set.
                // Example: chat 5 is muted locally and the synced set is empty, so 5 maps to
                // false.
                if ((!isMuted && syncedIds.contains(Long.valueOf(groupId))) || (isMuted && !syncedIds.contains(Long.valueOf(groupId)))) {
                    changedStates.put(groupId, Boolean.valueOf(!isMuted));
                }
            }
        }
        if (changedStates.size() > 0) {
            ChatHelper.applyMuteStates(changedStates, false);
        }
        this.mutedChatIds.clear();
    }

    public boolean isUserBlocked(String userId) {
        return BlockedUsersCache.getBlockedUsers().contains(userId);
    }

    /**
     * The muted-chat cache can hold no value, which is read as not muted.
     */
    public boolean isChatMuted(long chatId) {
        Set<Long> mutedChats = MutedChatsCache.getMutedChats();
        return mutedChats != null && mutedChats.contains(Long.valueOf(chatId));
    }

    /**
     * The id is recorded even when the marker is already null. The conversation is passed to
     * runSerialized only when the marker was actually cleared.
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

    /**
     * Wraps one change so it goes through the same transition and sync logic as a batch.
     */
    public void setChatMuted(long chatId, boolean muted) {
        ArrayList updates = new ArrayList(1);
        updates.add(new Pair(Long.valueOf(chatId), Boolean.valueOf(muted)));
        updateMutedChats(updates);
    }

    /**
     * Unlike updateBlockedUsers, this method takes no lock, so it can run while the loader holds
     * the manager. A missing cached set starts empty and is written back if anything changes.
     */
    public void updateMutedChats(List<Pair<Long, Boolean>> list) {
        HashSet<Long> mutedChats = MutedChatsCache.getMutedChats();
        if (mutedChats == null) {
            mutedChats = new HashSet();
        }
        ArrayList<Long> changedIds = new ArrayList<>();
        for (Pair<Long, Boolean> pair : list) {
            boolean wasMuted = mutedChats.contains(pair.first);
            long chatId = pair.first.longValue();
            boolean muted = pair.second.booleanValue();
            if (muted && !wasMuted) {
                mutedChats.add(Long.valueOf(chatId));
                changedIds.add(Long.valueOf(chatId));
            } else if (!muted && wasMuted) {
                mutedChats.remove(Long.valueOf(chatId));
                changedIds.add(Long.valueOf(chatId));
            }
            // Keep a running sync in step with local changes
            if (this.syncing) {
                if (muted) {
                    this.mutedChatIds.add(Long.valueOf(chatId));
                } else {
                    this.mutedChatIds.remove(Long.valueOf(chatId));
                }
            }
        }
        if (!changedIds.isEmpty()) {
            MutedChatsCache.getInstance().setValue(mutedChats, false);
            ChatHelper.broadcastMutedChats(changedIds);
        }
    }
}
