/*
 * Keeps a local chat cache in a ChatsDataSource matched to one account and passes database change
 * events on to registered ChatCacheListener objects. On construction it compares the current
 * account id with the one stored in preferences; on a mismatch it clears the cache on a background
 * thread and resets both sync dates to the epoch. It registers with AccountsHub and SyncManager.
 * Each successful onAccountsSynced result is turned into ChatMember and ChatSummary rows, saved,
 * and then used to advance the stored chats and contacts dates, which restartSync hands to a new
 * sync thread. The listener list, the cached dates and the preference writes are guarded by this
 * object's monitor.
 */
package app.chat.cache2;

import android.content.SharedPreferences;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.cache.ChatsDataAction;

import app.chat.ChatHelper;
import app.chat.cache.ChatDetails;
import app.chat.cache.ChatEntry;
import app.chat.cache.ChatFileInfo;
import app.chat.cache.ChatMember;
import app.chat.cache.ChatSummary;
import app.chat.cache.ChatsDataListener;
import app.chat.cache.ChatsDataSource;
import chats.cache.ChatsDataStore;
import prefs.sync.PrefsUtil;
import app.tasks.BgThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatCacheManager implements AccountsHub.AccountListener, SyncManager.ChatsSyncListener {
    /**
     * Read from ChatHelper at construction. ChatCacheInitializer compares it with its own id
     * before recording who owns the cache.
     */
    public volatile String accountId = null;
    /**
     * Cached copies of the stored sync dates. They stay null until a getter reads them or
     * setUpdateDates sets them, and a null set here makes the next getter reload from preferences.
     */
    public volatile Date chatsUpdateDate;
    public volatile Date contactsUpdateDate;
    /**
     * Created lazily by getInstance with double-checked locking on the class. It is volatile so
     * other threads see the fully built object.
     */
    public static volatile ChatCacheManager instance = null;
    /**
     * Guarded by this manager's monitor. The data callbacks copy it under that lock and call
     * listeners outside it.
     */
    @NonNull
    public final ArrayList<ChatCacheListener> listeners = new ArrayList<>();
    /**
     * Built first in the constructor because both the initializer thread and the listener dispatch
     * use it.
     */
    @NonNull public final ChatsDataSource database;
    /**
     * Receives change events from the database and passes each one to the matching
     * ChatCacheListener method. In the first three callbacks, any action other than ADDED or
     * UPDATED is reported as a removal.
     */
    @NonNull public final ChatsDataListener listener = new ChatsDataListener() {
        @Override
        public void onFilesLoaded(ChatsDataAction action, @NonNull List<ChatDetails> files) {
            final ArrayList<ChatCacheListener> iterate;
            synchronized (ChatCacheManager.this) {
                // The copy is taken under the lock so listeners run without holding it. Listeners
                // can then be added or removed during a callback without disturbing this loop.
                iterate = new ArrayList<>(listeners);
            }
            for (ChatCacheListener listener : iterate) {
                if (action == ChatsDataAction.ADDED) {
                    listener.onDetailsAdded(files);
                } else if (action == ChatsDataAction.UPDATED) {
                    listener.onDetailsUpdated(files);
                } else {
                    listener.onDetailsRemoved(files);
                }
            }
        }

        @Override
        public void onChatsLoaded(ChatsDataAction action, @NonNull List<ChatSummary> chats) {
            final ArrayList<ChatCacheListener> iterate;
            synchronized (ChatCacheManager.this) {
                iterate = new ArrayList<>(listeners);
            }
            for (ChatCacheListener listener : iterate) {
                if (action == ChatsDataAction.ADDED) {
                    listener.onChatsAdded(chats);
                } else if (action == ChatsDataAction.UPDATED) {
                    listener.onChatsUpdated(chats);
                } else {
                    listener.onChatsRemoved(chats);
                }
            }
        }

        @Override
        public void onMessagesLoaded(ChatsDataAction action, @NonNull List<ChatMember> messages) {
            final ArrayList<ChatCacheListener> iterate;
            synchronized (ChatCacheManager.this) {
                iterate = new ArrayList<>(listeners);
            }
            for (ChatCacheListener listener : iterate) {
                if (action == ChatsDataAction.ADDED) {
                    listener.onMembersAdded(messages);
                } else if (action == ChatsDataAction.UPDATED) {
                    listener.onMembersUpdated(messages);
                } else {
                    listener.onMembersRemoved(messages);
                }
            }
        }

        @Override
        public void onEntriesLoaded(ChatsDataAction action, @NonNull List<ChatFileInfo> entries) {
            final ArrayList<ChatCacheListener> iterate;
            synchronized (ChatCacheManager.this) {
                iterate = new ArrayList<>(listeners);
            }
            for (ChatCacheListener listener : iterate) {
                // File info changes are passed on only for UPDATED; added and removed actions are
                // dropped here.
                if (action == ChatsDataAction.UPDATED) {
                    listener.onFileInfosUpdated(entries);
                }
            }
        }
    };

    public ChatCacheManager() {
        // The database receives the listener so its change events reach registered
        // ChatCacheListeners from the start.
        database = new ChatsDataStore("chats_database", listener);
        accountId = ChatHelper.getMyAccountId();

        String prev;
        synchronized (this) {
            // Read under the same monitor that ChatCacheInitializer holds when it writes this
            // value.
            prev = PrefsUtil.getPrefs("com.fenlerel.office.chat.cache.room.prefs")
                    .getString("com.fenlerel.office.chat.cache.room.prefs.db_account_id", null);
        }

        if (!ObjectsCompat.equals(prev, accountId)) { // account changed: clear the cache and reset the update dates
            // Clearing runs on a BgThread so the constructor does not wait on the database. The
            // dates are reset right away, both to 0 ms, so the next sync started by restartSync
            // begins from the epoch.
            new BgThread(new ChatCacheInitializer(this, accountId)).start();
            setUpdateDates(new Date(0), new Date(0));
        }
        // Creates the shared AccountsHub with double-checked locking if none exists yet, then adds
        // this manager to its listener list under the hub's lock.
        if (AccountsHub.instance == null) {
            synchronized (AccountsHub.class) {
                if (AccountsHub.instance == null) {
                    AccountsHub.instance = new AccountsHub();
                }
            }
        }
        final AccountsHub hub = AccountsHub.instance;
        synchronized (hub) {
            hub.listeners.add(this);
        }

        // Registering with SyncManager is what delivers onAccountsSynced results to this object.
        final SyncManager syncManager = SyncManager.getInstance();
        synchronized (syncManager) {
            syncManager.listeners.add(this);
        }
    }

    public static ChatCacheManager getInstance() {
        if (instance == null) {
            synchronized (ChatCacheManager.class) {
                if (instance == null) {
                    instance = new ChatCacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Works in three stages: save the received accounts as members, build and save chats with
     * their last event and files, then advance the stored dates.
     */
    @Override
    public void onAccountsSynced(SyncManager.SyncResult result) {
        // A failed sync saves nothing and leaves both dates unchanged.
        if (result.error != null) {
            return; // error
        }

        // Accounts are saved as member rows before the chats are built, so the stored-member
        // lookup further down can find accounts received in this same result.
        final ArrayList<ChatMember> members = AvatarView.Converters.toMembers(result.accounts);
        if (!members.isEmpty()) {
            try {
                database.saveMessages(members);
            } catch (Throwable e) {
                Debug.reportException(e);
            }
        }

        final List<GroupProfile> groups = result.groups;
        final ArrayList<ChatSummary> chats = new ArrayList<>();
        if (groups != null) {
            // Each non-null group becomes one ChatSummary; null entries are skipped.
            for (GroupProfile g : groups) {
                ChatSummary chat;
                if (g == null) {
                    chat = null;
                } else {
                    chat = new ChatSummary();
                    chat.chatId = g.getId();
                    chat.created = g.getCreated();
                    // The converted members are the default list; the stored-member step below may
                    // replace them.
                    chat.members = AvatarView.Converters.toMembers(g.getMembers());
                    chat.dirty = g.isDirty();
                    chat.personal = g.isPersonal();
                    chat.numNewEvents = g.getNumNewEvents();
                    chat.newestEvent = g.getNewestEvent();
                    chat.lastActive = g.getLastActive();
                    chat.creator = g.getCreator();
                    chat.totalMembers = g.getTotalMembers();
                    chat.name = g.getName();
                    chat.photoUrl = g.getPhotoUrl();
                    chat.muted = g.getMuted();
                    chat.clearedContent = g.getClearedContent();
                    chat.hidden = g.getHidden();
                    chat.deleted = g.getDeleted();
                    chat.addedByUnknown = AvatarView.Converters.toMember(g.getAddedByUnknown());
                    final GroupEventInfo lastEvent = g.getLastEvent();
                    ChatDetails details;
                    // A group with no last event gets a null lastEvent.
                    if (lastEvent == null) {
                        details = null;
                    } else {
                        details = new ChatDetails();
                        details.eventId = lastEvent.getEventId();
                        details.groupId = lastEvent.getGroupId();
                        details.message = lastEvent.getMessage();
                        final GroupEventType type = lastEvent.getType();
                        // Type ordinals 0 to 8 map to 1 to 9, so ordinal 3 becomes 4. A null type
                        // or any later ordinal keeps the default 11.
                        int eventType = 11;
                        if (type != null) {
                            switch (type.ordinal()) {
                                case 0:
                                    eventType = 1;
                                    break;
                                case 1:
                                    eventType = 2;
                                    break;
                                case 2:
                                    eventType = 3;
                                    break;
                                case 3:
                                    eventType = 4;
                                    break;
                                case 4:
                                    eventType = 5;
                                    break;
                                case 5:
                                    eventType = 6;
                                    break;
                                case 6:
                                    eventType = 7;
                                    break;
                                case 7:
                                    eventType = 8;
                                    break;
                                case 8:
                                    eventType = 9;
                                    break;
                                default:
                                    break;
                            }
                        }
                        details.type = eventType;
                        details.removed = lastEvent.getRemoved();
                        details.date = lastEvent.getDate();
                        // A null or empty payload leaves details.payload unset. Null values stay
                        // null and others become their String.valueOf text, so an Integer 5
                        // becomes "5".
                        if (lastEvent.getPayload() != null && !lastEvent.getPayload().isEmpty()) {
                            // The cache keeps payload values as text.
                            details.payload = new HashMap<>();
                            for (Map.Entry<String, Object> e : lastEvent.getPayload().entrySet()) {
                                details.payload.put(e.getKey(), e.getValue() != null ? String.valueOf(e.getValue()) : null);
                            }
                        }
                        final Map metadata = lastEvent.getMetadata();
                        Long messageId;
                        // The messageId key is read from the event's own metadata map. A value
                        // "42" gives 42, while "abc" fails a debug assertion and leaves the id
                        // null.
                        if (metadata != null) {
                            final String value = (String) metadata.get("messageId");
                            if (value != null) {
                                try {
                                    messageId = Long.parseLong(value);
                                } catch (Throwable e) {
                                    Debug.assertTrue(false,
                                            e.getMessage() + ", ChatId: " + lastEvent.getGroupId() + ", EventId: "
                                            + lastEvent.getEventId());
                                    messageId = null;
                                }
                            } else {
                                messageId = null;
                            }
                            // Removed from the event's map so only the other keys are copied;
                            // metadata that becomes empty leaves details.metadata unset.
                            metadata.remove("messageId");
                            if (!metadata.isEmpty()) {
                                details.metadata = new HashMap<>(metadata);
                            }
                        } else {
                            messageId = null;
                        }
                        // without a valid message id a random one is used
                        if (messageId != null) {
                            details.messageId = messageId;
                        } else {
                            details.messageId = UUID.randomUUID().hashCode();
                        }
                        details.accounts = AvatarView.Converters.toMembers(lastEvent.getAccounts());
                        details.account = AvatarView.Converters.toMember(lastEvent.getAccount());
                        final List<GroupEventInfo.GroupFileInfo> fileInfos = lastEvent.getFiles();
                        final ArrayList<ChatEntry> entries = new ArrayList<>();
                        if (fileInfos != null) {
                            // Only infos that carry a file become entries; null infos and infos
                            // without a file are dropped.
                            for (GroupEventInfo.GroupFileInfo info : fileInfos) {
                                ChatEntry entry;
                                if (info != null && info.getFile() != null) {
                                    final FileResult file = info.getFile();
                                    boolean shared;
                                    boolean shareInherited;
                                    // Missing share info counts as neither shared nor
                                    // share-inherited.
                                    if (info.getFile().getShareInfo() != null) {
                                        shared = info.getFile().getShareInfo().isShared();
                                        shareInherited = info.getFile().getShareInfo().isShareInherited();
                                    } else {
                                        shared = false;
                                        shareInherited = false;
                                    }
                                    entry = new ChatEntry();
                                    entry.size = file.getSize();
                                    entry.numRevisions = file.getNumRevisions();
                                    entry.account = file.getAccount();
                                    entry.key = file.getKey();
                                    entry.name = file.getName();
                                    entry.contentType = file.getContentType();
                                    entry.accessOwn = file.getAccessOwn();
                                    entry.accessParent = file.getAccessParent();
                                    entry.headRevision = file.getHeadRevision();
                                    entry.description = file.getDescription();
                                    entry.access = info.getAccess();
                                    entry.shared = shared;
                                    entry.shareInherited = shareInherited;
                                    entry.dir = file.isDir();
                                    entry.publiclyShared = file.isPubliclyShared();
                                    entry.hasThumbnail = file.isHasThumbnail();
                                    entry.created = file.getCreated();
                                    entry.modified = file.getModified();
                                    final StreamStatus status = info.getStatus();
                                    int streamStatus;
                                    // Stream status ordinals 0, 1 and 2 map to 1, 2 and 3; a null
                                    // status or any higher ordinal maps to 4.
                                    if (status != null) {
                                        final int ordinal = status.ordinal();
                                        if (ordinal == 0) {
                                            streamStatus = 1;
                                        } else if (ordinal == 1) {
                                            streamStatus = 2;
                                        } else if (ordinal == 2) {
                                            streamStatus = 3;
                                        } else {
                                            streamStatus = 4;
                                        }
                                    } else {
                                        streamStatus = 4;
                                    }
                                    entry.status = streamStatus;
                                    // True only when the access text equals none exactly; a null
                                    // access gives false.
                                    entry.noAccess = "none".equals(info.getAccess());
                                } else {
                                    entry = null;
                                }
                                if (entry != null) {
                                    entries.add(entry);
                                }
                            }
                        }
                        details.files = entries;
                    }
                    chat.lastEvent = details;
                    chat.firstTimeOpen = g.isFirstTimeOpen();
                }
                if (chat != null) {
                    chats.add(chat);
                }
            }
        }
        if (!chats.isEmpty()) {
            // use the stored members for a chat only when all of its members are known
            final LongSparseArray<Set<String>> groupMembers = new LongSparseArray<>(chats.size());
            final HashSet<String> memberIds = new HashSet<>(chats.size() * 2);
            // Iterates result.groups, which is non-null here because chats is only filled from it.
            for (GroupProfile g : result.groups) {
                if (g != null && g.getMemberIds() != null) {
                    groupMembers.put(g.getId(), g.getMemberIds());
                    memberIds.addAll(g.getMemberIds());
                }
            }

            final HashMap<String, ChatMember> existing = new HashMap<>(memberIds.size());
            try {
                // A lookup failure is reported and leaves the map empty, so every chat keeps its
                // converted members.
                final List<ChatMember> saved = database.getChats(new ArrayList<>(memberIds));
                for (ChatMember m : saved) {
                    existing.put(m.accountId, m);
                }
            } catch (Throwable e) {
                Debug.reportException(e);
            }

            // Reused for every chat and cleared before each one.
            final ArrayList<ChatMember> newMembers = new ArrayList<>(2);
            for (ChatSummary c : chats) {
                final Set<String> accounts = groupMembers.get(c.chatId);
                if (accounts == null || accounts.isEmpty()) continue;

                newMembers.clear();
                // Stops at the first member with no stored row. For example, with three member ids
                // and only two stored, the list ends one short and the chat keeps its converted
                // members.
                for (String a : accounts) {
                    final ChatMember m = existing.get(a);
                    if (m == null) {
                        break;
                    }
                    newMembers.add(m);
                }
                // Only a full match replaces c.members, putting the stored member objects in place
                // of the converted ones.
                if (newMembers.size() == accounts.size()) {
                    c.members.clear();
                    c.members.addAll(newMembers);
                }
            }

            try {
                database.saveChats(chats);
            } catch (Throwable e) {
                Debug.reportException(e);
                return; // keep the dates so the chats are fetched again
            }
        }

        // keep the later of the stored and the received dates
        final Date newChatsUpdateDate = getChatsUpdateDate().before(GroupProfile.maxActive(result.groups)) ? GroupProfile.maxActive(result.groups) : getChatsUpdateDate();
        final Date newContactsUpdateDate = getContactsUpdateDate().before(AccountProfile.maxUpdated(result.accounts)) ? AccountProfile.maxUpdated(result.accounts) : getContactsUpdateDate();
        // Both dates are written together. For example, a stored chats date of 1000 ms and a
        // received 1500 ms gives 1500 ms, while a received 800 ms keeps 1000 ms.
        setUpdateDates(newChatsUpdateDate, newContactsUpdateDate);
    }

    @NonNull
    public final synchronized Date getChatsUpdateDate() {
        if (this.chatsUpdateDate == null) {
            long value = PrefsUtil.getPrefs("com.fenlerel.office.chat.cache.room.prefs")
                    .getLong("com.fenlerel.office.chat.cache.room.prefs.chats_update_date", 0);
            this.chatsUpdateDate = new Date(value);
        }

        return this.chatsUpdateDate;
    }

    @NonNull
    public final synchronized Date getContactsUpdateDate() {
        if (this.contactsUpdateDate == null) {
            long value = PrefsUtil.getPrefs("com.fenlerel.office.chat.cache.room.prefs")
                    .getLong("com.fenlerel.office.chat.cache.room.prefs.contacts_update_date", 0);
            this.contactsUpdateDate = new Date(value);
        }

        return this.contactsUpdateDate;
    }

    public final void setUpdateDates(Date chatDate, Date contactsDate) { // stored as epoch milliseconds
        // Returns without writing when both dates equal the cached fields. A field that is still
        // null matches only a null argument, so the constructor's reset to two epoch dates is
        // written.
        if (ObjectsCompat.equals(chatDate, this.chatsUpdateDate)
                && ObjectsCompat.equals(contactsDate, this.contactsUpdateDate)) {
            return;
        }

        synchronized (this) {
            SharedPreferences.Editor editor = PrefsUtil.getPrefs("com.fenlerel.office.chat.cache.room.prefs").edit();
            editor.putLong("com.fenlerel.office.chat.cache.room.prefs.chats_update_date",
                    chatDate != null ? chatDate.getTime() : 0);
            editor.putLong("com.fenlerel.office.chat.cache.room.prefs.contacts_update_date",
                    contactsDate != null ? contactsDate.getTime() : 0);
            // apply saves asynchronously; the in-memory fields are updated right after it, still
            // under the lock.
            editor.apply();
            this.chatsUpdateDate = chatDate;
            this.contactsUpdateDate = contactsDate;
        }
    }

    /**
     * Starts, keeps or cancels the SyncManager thread for the login's account, passing the current
     * stored dates as its starting point.
     */
    public void restartSync(@Nullable ILogin login) {
        final SyncManager man = SyncManager.getInstance();
        final Date chatDate = getChatsUpdateDate();
        final Date contactsDate = getContactsUpdateDate();
        synchronized (man) {
            final SyncManager.SyncThread previous = man.syncThread;
            // A null login counts as logged out. man.accountId is non-null below only when login
            // is non-null, so login.getGroupService() is reached only then.
            final String newAccountId = login != null ? login.getAccountId() : null;
            // With the same account and a running thread, nothing new starts and the thread is
            // kept. A different account starts a thread and cancels the old one. A logout starts
            // nothing and cancels the old thread.
            final boolean accountChanged = !ObjectsCompat.equals(newAccountId, man.accountId);
            man.accountId = newAccountId;
            // start a new sync when none is running or the account changed
            if (man.accountId != null && login.getGroupService() != null && (previous == null || accountChanged)) {
                man.syncThread = new SyncManager.SyncThread(man.accountId, login.getGroupService(), chatDate, contactsDate,
                        new SyncCallback(man));
                man.syncThread.start();
            }
            // stop the previous sync after logout or an account change
            if (previous != null && (man.accountId == null || accountChanged)) {
                // Cancelling only sets a flag on the old thread; this method does not wait for it
                // to stop.
                previous.cancelled = true;
            }
        }
    }
}
