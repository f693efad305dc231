package chats.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.room.Room;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.cache.ChatsDataAction;
import com.fenlerel.office.chat.cache.room.ChatsDatabase;
import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;
import com.fenlerel.office.chat.cache.room.model.EventType;
import com.fenlerel.office.chat.cache.room.model.StreamStatus;

import app.core2.BaseApplication;
import app.chat.cache.ChatDetails;
import app.chat.cache.ChatEntry;
import app.chat.cache.ChatFileInfo;
import app.chat.cache.ChatGroupItem;
import app.core.features.chat.cache.ChatItem;
import app.chat.cache.ChatItemWithTime;
import app.chat.cache.ChatListItemBase;
import app.core.features.chat.cache.ChatMember;
import app.chat.cache.ChatSummary;
import app.chat.cache.ChatsDataListener;
import app.chat.cache.ChatsDataSource;
import chat.cache.room.dao.MemberDao;
import chat.cache.room.dao.ProfileDao;
import chat.cache.room.dao.ProfileSearchDao;
import app.cache.merge.Merger;
import app.core.features.chat.cache.room.model.CachedFile;
import app.core.features.chat.cache.room.model.Chat;
import app.core.features.chat.cache.room.model.ChatEvent;
import app.core.features.chat.cache.room.model.ChatParticipant;
import app.core.features.chat.cache.room.model.ChatStream;
import app.core.features.chat.cache.room.model.Profile2;
import app.cache.holder.ItemRegistry;
import app.cache.holder.TripleList;
import app.support.common.enums.EnumOrdinals;
import app.helpers.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Room-backed cache of profiles, chats, events, files and streams. Write methods merge incoming
 * data into the tables, then report what changed to the optional listener.
 */
public class ChatsDataStore implements ChatsDataSource {

    @NonNull
    public final ChatsDatabase database;

    @Nullable
    public final ChatsDataListener listener;

    /**
     * Builds the merged profile from the stored profile p1 and the incoming profile p2. If p2 has
     * an id, p2 supplies every identity field. Otherwise p1 keeps them. email is taken from p2
     * only when p2's email is non-null. lastSeen always comes from p2, even when it is null.
     */
    public final Merger<Profile2> entryMerger = new Merger<Profile2>() {
        @Override
        public Profile2 merge(Profile2 p1, Profile2 p2) {
            boolean hasId = p2.id != null;
            Profile2 winner = new Profile2();
            winner.id = hasId ? p2.id : p1.id;
            winner.name = hasId ? p2.name : p1.name;
            winner.localName = hasId ? p2.localName : p1.localName;
            winner.phone = hasId ? p2.phone : p1.phone;
            winner.email = p2.email != null ? p2.email : p1.email;
            winner.avatarUrl = hasId ? p2.avatarUrl : p1.avatarUrl;
            winner.lastSeen = p2.lastSeen;
            winner.contact = hasId ? p2.contact : p1.contact;
            winner.hidden = hasId ? p2.hidden : p1.hidden;
            winner.verified = hasId ? p2.verified : p1.verified;
            // Returns null when the merged profile equals p1 in every field, which means nothing
            // needs to be written. For example, p1 {id "a", lastSeen 5} and p2 {id null, lastSeen
            // 5} give null. The same pair with p2 lastSeen 6 gives a winner.
            return ObjectsCompat.equals(p1.id, winner.id) &&
                    ObjectsCompat.equals(p1.name, winner.name) &&
                    ObjectsCompat.equals(p1.localName, winner.localName) &&
                    ObjectsCompat.equals(p1.phone, winner.phone) &&
                    ObjectsCompat.equals(p1.email, winner.email) &&
                    ObjectsCompat.equals(p1.avatarUrl, winner.avatarUrl) &&
                    ObjectsCompat.equals(p1.lastSeen, winner.lastSeen) &&
                    ObjectsCompat.equals(p1.contact, winner.contact) &&
                    ObjectsCompat.equals(p1.hidden, winner.hidden) &&
                    ObjectsCompat.equals(p1.verified, winner.verified) ? null : winner;
        }
    };

    /**
     * A null databaseName throws NullPointerException before the database is built. The
     * application context keeps the database independent of any shorter-lived component.
     */
    public ChatsDataStore(@NonNull String databaseName, @Nullable ChatsDataListener listener) {
        super();
        Context context = BaseApplication.get().getApplicationContext();
        Objects.requireNonNull(databaseName);
        // allowMainThreadQueries is not set, so Room rejects queries on the main thread. Every
        // method here that touches the database must run off the main thread.
        this.database = Room.databaseBuilder(context, ChatsDatabase.class, databaseName).build();
        this.listener = listener;
    }

    /**
     * Looks up profiles by email. A null or empty list returns a new empty list without touching
     * the database.
     */
    @Override
    @NonNull
    public List<ChatMember> getMessages(List<String> communityIds) {
        List<ChatMember> messages = new ArrayList<>();
        if(communityIds == null || communityIds.isEmpty()) {
            return messages;
        }
        ProfileDao profileDao = this.database.profileDao();
        Objects.requireNonNull(profileDao);
        List<Profile2> profiles = new ArrayList<>();
        // ids are queried in chunks of 999
        for (int i = 0; i <= communityIds.size() / 999; i++) {
            // With 2000 ids, the loop reads [0,999), [999,1998) and [1998,2000).
            int start = i * 999;
            int end = start + 999;
            if (end > communityIds.size()) {
                end = communityIds.size();
            }
            // When the size is an exact multiple of 999 (for example 999), the last pass has start
            // equal to end. This stops it before an empty query.
            if(start >= end) {
                break;
            }
            List userIds = communityIds.subList(start, end);
            profiles.addAll(profileDao.findByEmails(userIds));
        }
        List<ChatMember> members = AvatarView.EntityMapper.toMembers(profiles);
        messages.addAll(members);
        return messages;
    }

    /**
     * Builds the combined search or browse list inside one transaction, so every read sees the
     * same data. output is filled inside the transaction and returned after runInTransaction
     * completes on this thread.
     */
    @Override
    @NonNull
    public List<ChatListItemBase> queryMessages(final String localUserId, final String query, final int sysLimit, final int tgLimit, final int type) {
        List<ChatListItemBase> output = new ArrayList<>();
        this.database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                List<Profile2> profiles;
                ChatsDataStore p = ChatsDataStore.this;
                Objects.requireNonNull(p);
                Map<String, Profile2> profMap = new HashMap<>();
                // A non-empty query uses the search tables. An empty or null query lists every
                // profile and, below, every chat.
                if (!TextUtils.isEmpty(query)) {
                    ProfileSearchDao profileSearchDao = ChatsDataStore.this.database.profileSearchDao();
                    Objects.requireNonNull(profileSearchDao);
                    String query2 = AppHelpers.appendTwo(new StringBuilder("email:").append(query).append("* OR local_name:").
                                    append(query).append("* OR name:"), query, "*").toString();
                    // replaceAll inserts a % after each character. "ann" becomes "a%n%n%", which
                    // matches the characters in order with anything between them.
                    String query3 = AppHelpers.newBuilder("%").append(query.replaceAll(".", "$0%")).toString();

                    profiles = profileSearchDao.searchByEmailOrPhone(query2, query3);
                } else {
                    profiles = ChatsDataStore.this.database.profileDao().findAll();
                }
                // Only profiles with a non-null id are indexed here. Profiles without an id are
                // still passed to the contact loop further down.
                List<String> profileIds = new ArrayList<>();
                for (Profile2 profile : profiles) {
                    if (profile.id != null) {
                        profileIds.add(profile.id);
                        profMap.put(profile.id, profile);
                    }
                }
                // The name-only search adds extra ids for the chat search. These ids may repeat
                // ones already collected and are not added to profMap.
                if (!TextUtils.isEmpty(query)) {
                    ProfileSearchDao profileSearchDao2 = ChatsDataStore.this.database.profileSearchDao();
                    Objects.requireNonNull(profileSearchDao2);
                    List<Profile2> profilesS = profileSearchDao2.searchByName("name:" + query + "* OR local_name:" + query + "*");
                    for (Profile2 profileS : profilesS) {
                        profileIds.add(profileS.id);
                    }
                }
                profileIds.remove(localUserId);
                // Without a query, all chats are candidates. With a query, chats come only from
                // the chunked search below.
                List<Chat> chatsMS = !TextUtils.isEmpty(query) ? new ArrayList<>() : ChatsDataStore.this.database.chatDao().findAll();

                if (!TextUtils.isEmpty(query)) {
                    for (int i = 0; i <= profileIds.size() / 999; i++) {
                        int start = i * 999;
                        int end = start + 999;
                        if (end > profileIds.size()) {
                            end = profileIds.size();
                        }
                        if (start > end) {
                            break;
                        }
                        List<String> userIds = profileIds.subList(start, end);
                        List<Chat> chats = ChatsDataStore.this.database.chatSearchDao().search(userIds, query + "*");
                        chatsMS.addAll(chats);
                    }
                }

                // A chat returned by more than one search chunk collapses to one key here. The
                // pinned value of the later copy wins.
                Map<Long, Boolean> chatPinnedMap = new HashMap<>();
                for (Chat chatsM : chatsMS) {
                    chatPinnedMap.put(chatsM.chatId, chatsM.pinned);
                }
                // Two indexes are built from the participant rows: chat id to member ids, and
                // member id to chat ids.
                LongSparseArray<Set<String>> mapChatId = new LongSparseArray<>();
                Map<String, Set<Long>> mapMemberId = new HashMap<>();
                MemberDao memberDao = ChatsDataStore.this.database.memberDao();
                // Taking the ids from the map keys means each chat's participants are queried
                // once, even if the chat appears several times in chatsMS.
                List<Long> chatIds = new ArrayList(chatPinnedMap.keySet());
                Objects.requireNonNull(memberDao);
                List<ChatParticipant> chatparps = new ArrayList<>();
                for (int i2 = 0; i2 <= chatIds.size() / 999; i2++) {
                    int start2 = i2 * 999;
                    int end2 = start2 + 999;
                    if (end2 > chatIds.size()) {
                        end2 = chatIds.size();
                    }
                    if (start2 >= end2) {
                        break;
                    }
                    List<ChatParticipant> chatparpList2 = memberDao.findByChatIds(chatIds.subList(start2, end2));
                    chatparps.addAll(chatparpList2);
                }
                for (ChatParticipant chatparp : chatparps) {
                    Set<String> profiless = mapChatId.get(chatparp.chatId);

                    if (profiless == null) {
                        profiless = new HashSet<>();
                        mapChatId.put(chatparp.chatId, profiless);
                    }
                    profiless.add(chatparp.profileId);
                    Set<Long> chatIdsS = mapMemberId.get(chatparp.profileId);
                    if (chatIdsS == null) {
                        chatIdsS = new HashSet<>();
                        mapMemberId.put(chatparp.profileId, chatIdsS);
                    }
                    chatIdsS.add(chatparp.chatId);
                }
                // Members of the found chats whose profiles were not loaded by the search are
                // fetched in a single extra call. removeAll drops every occurrence of an
                // already-loaded id.
                List<String> memberMissing = new ArrayList<>();
                for (int i3 = 0; i3 < mapChatId.size(); i3++) {
                    Set<String> memberIds = mapChatId.valueAt(i3);
                    memberMissing.addAll(memberIds);
                }
                memberMissing.removeAll(profMap.keySet());
                Map<String, Profile2> profileSystem = new HashMap<>();
                if (!memberMissing.isEmpty()) {
                    List<Profile2> profiles2 = ChatsDataStore.this.database.profileDao().findByServerIdsChunked(memberMissing);
                    for (Profile2 profile3 : profiles2) {
                        profileSystem.put(profile3.id, profile3);
                    }
                }
                List<ChatListItemBase> chatItems = new ArrayList<>();
                List<Profile2> profiles3 = new ArrayList<>();
                int sysCount = 0;
                int tgCount = 0;
                // A sysLimit of 0 yields no chat items, and a negative sysLimit never stops this
                // loop early.
                for (Chat chatM : chatsMS) {
                    if (sysCount == sysLimit) {
                        break;
                    }
                    // Chats without participant rows are skipped and do not count toward tgCount.
                    Set<String> memberIds2 = mapChatId.get(chatM.chatId);
                    if (memberIds2 != null) {
                        // A pinned chat yields one item for the first member other than
                        // localUserId. HashSet iteration order decides which member that is.
                        if (chatM.pinned) {
                            Iterator<String> it = memberIds2.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                String memberId = it.next();
                                if (!memberId.equals(localUserId)) {
                                    Profile2 profile4 = profMap.get(memberId);
                                    // Members not found by the search fall back to the profiles
                                    // fetched for missing members.
                                    if (profile4 == null) {
                                        profile4 = profileSystem.get(memberId);
                                    }
                                    ChatMember member = AvatarView.EntityMapper.toMember(profile4);
                                    ChatItemWithTime item = new ChatItemWithTime(member, chatM.chatId, 1);
                                    sysCount++;
                                    chatItems.add(item);
                                    break;
                                }
                            }
                        } else {
                            // tgCount counts every chat with members, pinned or not, so pinned
                            // chats also use up room for group items.
                            if (tgCount < sysLimit) {
                                // profiles3 is a buffer reused for every chat and is cleared
                                // first.
                                profiles3.clear();
                                for (String memberId2 : memberIds2) {
                                    Profile2 profile5 = profMap.get(memberId2);
                                    if (profile5 == null) {
                                        profile5 = profileSystem.get(memberId2);
                                    }
                                    profiles3.add(profile5);
                                }
                                List<ChatMember> members = AvatarView.EntityMapper.toMembers(profiles3);
                                ChatGroupItem grp = new ChatGroupItem(chatM.chatId, chatM.avatarUrl,
                                        chatM.subtitle, chatM.pinned, chatM.type, members, 1);
                                chatItems.add(grp);
                            }
                        }
                        tgCount++;
                    }
                }
                // Adds every listed profile except the local user. A profile that shares a pinned
                // chat gets a kind-3 item for the first pinned chat found in its set. Any other
                // profile gets a plain item: 2 for contacts, 3 otherwise. A profile can therefore
                // appear both here and inside a chat item above.
                for (Profile2 conct : profiles) {
                    if (!ObjectsCompat.equals(conct.id, localUserId)) {
                        Set<Long> chatIdS = mapMemberId.get(conct.id);
                        boolean existsInChatM = false;
                        if (chatIdS != null) {
                            Iterator<Long> it2 = chatIdS.iterator();
                            while (true) {
                                if (it2.hasNext()) {
                                    Long chatId = it2.next();
                                    Boolean pinned = chatPinnedMap.get(chatId);
                                    if (Boolean.TRUE.equals(pinned)) {
                                        ChatMember member2 = AvatarView.EntityMapper.toMember(conct);
                                        ChatItemWithTime chatItem = new ChatItemWithTime(member2, chatId.longValue(), 3);
                                        chatItems.add(chatItem);
                                        existsInChatM = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (!existsInChatM) {
                            ChatMember member3 = AvatarView.EntityMapper.toMember(conct);
                            ChatItem chatItem2 = new ChatItem(member3, conct.contact ? 2 : 3);
                            chatItems.add(chatItem2);
                        }
                    }
                }
                output.addAll(chatItems);
            }
        });
        return output;
    }

    /**
     * Looks up profiles by server id. A null or empty list returns a new empty list.
     */
    @Override
    @NonNull
    public List<ChatMember> getChats(List<String> chatIds) {
        List<ChatMember> chats = new ArrayList<>();
        if (chatIds == null || chatIds.isEmpty()) {
            return chats;
        }
        ProfileDao dao = this.database.profileDao();
        List<Profile2> entries = dao.findByServerIdsChunked(chatIds);
        List<ChatMember> chatsCr = AvatarView.EntityMapper.toMembers(entries);
        chats.addAll(chatsCr);
        return chats;
    }

    /**
     * All tables are emptied in one transaction, so they are cleared together or not at all.
     */
    @Override
    public void clearAll() {
        this.database.runInTransaction(new ClearAllTask(this));
    }

    /**
     * Looks up profiles by phone number, using the same 999-id chunking as getMessages.
     */
    @Override
    @NonNull
    public List<ChatMember> getMessagesByIds(List<String> messageIds) {
        List<ChatMember> messages = new ArrayList<>();
        if (messageIds == null || messageIds.isEmpty()) {
            return messages;
        }
        ProfileDao profileDao = this.database.profileDao();
        Objects.requireNonNull(profileDao);
        List<Profile2> profiles = new ArrayList<>();
        for (int i = 0; i <= messageIds.size() / 999; i++) {
            int start = i * 999;
            int end = start + 999;
            if (end > messageIds.size()) {
                end = messageIds.size();
            }
            if (start >= end) {
                break;
            }
            List<String> userIds = messageIds.subList(start, end);
            List<Profile2> profilesC = profileDao.findByPhones(userIds);
            profiles.addAll(profilesC);
        }
        List<ChatMember> members = AvatarView.EntityMapper.toMembers(profiles);
        messages.addAll(members);
        return messages;
    }

    /**
     * A null list is ignored, but an empty list is still synced. Changes are reported as added,
     * then updated, then removed.
     */
    @Override
    public void saveMessages(List<ChatMember> members) {
        if (members == null) {
            return;
        }
        List<Profile2> profiles = AvatarView.EntityMapper.toProfiles(members);
        ProfileDao profileDao = this.database.profileDao();
        TripleList result = profileDao.syncProfiles(profiles, this.entryMerger);
        notifyListener(ChatsDataAction.ADDED, AvatarView.EntityMapper.toMembers(result.first));
        notifyListener(ChatsDataAction.UPDATED, AvatarView.EntityMapper.toMembers(result.second));
        notifyListener(ChatsDataAction.REMOVED, AvatarView.EntityMapper.toMembers(result.third));
    }

    /**
     * Skips the call when the list is empty or there is no listener. The listener runs on the
     * caller's thread.
     */
    public final void notifyListener(ChatsDataAction action, @NonNull List<ChatMember> messages) {
        ChatsDataListener listener;
        if (messages.isEmpty() || (listener = this.listener) == null) {
            return;
        }
        listener.onMessagesLoaded(action, messages);
    }

    /**
     * Each chat is saved in its own transaction. A ChatsDataModelException rolls back only the
     * current chat, but it leaves saveChats before any notification. Chats saved earlier stay
     * committed and are never reported.
     */
    @Override
    public void saveChats(List<ChatSummary> chats) {
        if (chats == null) {
            return;
        }
        // Collects the changes from all chats so the listener is told once, after the loop.
        ItemRegistry holder = new ItemRegistry();
        for (final ChatSummary chat : chats) {
            this.database.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    Long longV;
                    ChatsDataStore p = ChatsDataStore.this;
                    Objects.requireNonNull(p);
                    List<ChatMember> messages = new ArrayList<>();
                    List<ChatMember> toAdd = new ArrayList<>();
                    List<ChatMember> toUpdate = new ArrayList<>();
                    List<ChatMember> toRemove = new ArrayList<>();
                    Objects.requireNonNull(toAdd);
                    Objects.requireNonNull(toUpdate);
                    Objects.requireNonNull(toRemove);
                    List<ChatSummary> toAddChats = new ArrayList<>();
                    List<ChatSummary> toUpdateChats = new ArrayList<>();

                    List<ChatDetails> toAddDetails = new ArrayList<>();
                    List<ChatDetails> toUpdateDetails = new ArrayList<>();

                    List<ChatFileInfo> toAddEntries = new ArrayList<>();
                    List<ChatFileInfo> toUpdateEntries = new ArrayList<>();

                    // Profiles from the last message, the members, and the owner's last message
                    // and messages are synced before the chat row is written.
                    ChatMember lastMessage = chat.lastMessage;
                    if (lastMessage != null) {
                        messages.add(lastMessage);
                    }
                    List<ChatMember> members = chat.members;
                    if (members != null) {
                        messages.addAll(members);
                    }
                    ChatDetails owner = chat.owner;
                    if (owner != null) {
                        ChatMember lastMessageD = owner.lastMessage;
                        if (lastMessageD != null) {
                            messages.add(lastMessageD);
                        }
                        List<ChatMember> listD = owner.messages;
                        if (listD != null) {
                            messages.addAll(listD);
                        }
                    }
                    List<Profile2> oldMessages = AvatarView.EntityMapper.toProfiles(messages);
                    ProfileDao messageDaoC = ChatsDataStore.this.database.profileDao();
                    TripleList result = messageDaoC.syncProfiles(oldMessages, ChatsDataStore.this.entryMerger);
                    toAdd.addAll(AvatarView.EntityMapper.toMembers(result.first));
                    toUpdate.addAll(AvatarView.EntityMapper.toMembers(result.second));
                    toRemove.addAll(AvatarView.EntityMapper.toMembers(result.third));

                    List<Chat> oldChats = new ArrayList<>();
                    // The chat row is rebuilt from the summary each time. sortOrder is always 0.
                    Chat old = new Chat();
                    old.chatId = chat.chatId;
                    old.sortOrder = 0L;
                    if (owner != null) {
                        longV = owner.startId;
                    } else {
                        // A summary without an owner is not expected. startId then falls back to
                        // -1.
                        Debug.check(false);
                        longV = -1L;
                    }
                    old.startId = longV;
                    old.unreadCount = chat.unreadCount;
                    old.muted = chat.muted;
                    old.pinned = chat.pinned;
                    old.type = chat.type;
                    old.active = chat.active;
                    long lastId;
                    if (owner != null) {
                        lastId = owner.startId;
                    } else {
                        Debug.check(false);
                        lastId = -1L;
                    }
                    // lastMessageId is owner.startId as text: 42 becomes "42", and a missing owner
                    // gives "-1".
                    String lastMessageId = Long.toString(lastId);
                    old.lastMessageId = lastMessageId;
                    old.title = chat.title;
                    old.subtitle = chat.subtitle;
                    old.avatarUrl = chat.avatarUrl;
                    ChatMember lm = chat.lastMessage;
                    old.ownerId = lm != null ? lm.id : null;
                    old.lastModified = chat.lastModified;
                    old.createdDate = chat.createdDate;
                    old.updatedDate = chat.updatedDate;
                    old.lastReadDate = chat.lastReadDate;
                    old.expiryDate = chat.expiryDate;
                    old.archivedDate = chat.archivedDate;
                    old.deletedDate = chat.deletedDate;
                    // first stored without the last message id, which is set again further below
                    old.lastMessageId = null;
                    oldChats.add(old);
                    // chatTriples from this first merge later decides whether the chat is reported
                    // as added or updated.
                    TripleList chatTriples = ChatsDataStore.this.database.chatDao().merge(oldChats, new ChatComparator(ChatsDataStore.this));

                    ChatEvent event = null;
                    boolean membersModified = false;
                    String eventId = null;
                    if (owner != null) {
                        long chatId = owner.startId;
                        long lastReadId2 = owner.endId;
                        EventType fromNum = EventType.unknown;
                        int count = owner.count;
                        // A count of 0 keeps unknown. Ordinal results 0 to 8 map in the order
                        // listed, and any other result also keeps unknown.
                        if (count != 0) {
                            switch (EnumOrdinals.ordinal(count)) {
                                case 0:
                                    fromNum = EventType.accountsAdded;
                                    break;
                                case 1:
                                    fromNum = EventType.accountsRemoved;
                                    break;
                                case 2:
                                    fromNum = EventType.filesAdded;
                                    break;
                                case 3:
                                    fromNum = EventType.filesRemoved;
                                    break;
                                case 4:
                                    fromNum = EventType.groupCreated;
                                    break;
                                case 5:
                                    fromNum = EventType.message;
                                    break;
                                case 6:
                                    fromNum = EventType.pictureEdit;
                                    break;
                                case 7:
                                    fromNum = EventType.nameEdit;
                                    break;
                                case 8:
                                    fromNum = EventType.eventRemoved;
                                    break;
                            }
                        }
                        event = new ChatEvent(chatId, lastReadId2, fromNum);
                        event.rowId = owner.rowId;
                        event.label = owner.label;
                        ChatMember chatMemberD = owner.lastMessage;
                        eventId = chatMemberD != null ? chatMemberD.id : null;
                        event.authorId = eventId;
                        event.messageId = eventId;
                        event.headers = owner.headers;
                        event.extras = owner.extras;
                        event.startDate = owner.startDate;
                        event.endDate = owner.endDate;

                    }
                    if (event != null) {
                        List<ChatEvent> oldEvents = new ArrayList<>();
                        oldEvents.add(event);
                        TripleList eventTriples = ChatsDataStore.this.database.eventDao().merge(oldEvents, new ChatEventComparator(ChatsDataStore.this));

                        List<ChatEntry> entries = owner.entries;

                        List<CachedFile> oldFiles = new ArrayList<>();
                        if (entries != null) {
                            for (ChatFileInfo file : entries) {
                                CachedFile old2 = null;
                                // Null file entries are skipped.
                                if (file != null) {
                                    // The file key is built from namespace, ":" and localId. The
                                    // stream key below is built the same way and must stay
                                    // identical.
                                    old2 = new CachedFile(AppHelpers.concatThreeStrings(file.namespace, ":", file.localId), file.namespace, file.localId);
                                    old2.id = file.id;
                                    old2.size = file.size;
                                    old2.name = file.name;
                                    old2.mimeType = file.mimeType;
                                    old2.path = file.path;
                                    old2.modified = file.modified;
                                    old2.revision = file.revision;
                                    old2.thumbnail = file.thumbnail;
                                    old2.shareUrl = file.shareUrl;
                                    old2.etag = file.etag;
                                    old2.provider = file.provider;
                                    old2.owner = file.owner;
                                    old2.status = file.status;
                                    old2.extra = file.extra;
                                    old2.flags = file.flags;
                                }
                                if (old2 != null) {
                                    oldFiles.add(old2);
                                }
                            }
                        }
                        TripleList fileTriples = ChatsDataStore.this.database.fileDao().merge(oldFiles, new ChatAccountComparator(ChatsDataStore.this));

                        List<ChatFileInfo> toUpdateF = AvatarView.EntityMapper.toFileInfos(fileTriples.second);
                        List<ChatFileInfo> toAddF = AvatarView.EntityMapper.toFileInfos(fileTriples.first);
                        toUpdateEntries.addAll(toUpdateF);
                        toAddEntries.addAll(toAddF);

                        long chatId_entry = event.chatId;
                        List<ChatEntry> oldEntries = entries;
                        List<ChatStream> oldStreams = new ArrayList<>();
                        if (oldEntries != null) {
                            for (ChatEntry e2 : oldEntries) {
                                String fullIdS = AppHelpers.concatThreeStrings(e2.namespace, ":", e2.localId);
                                StreamStatus status = StreamStatus.unknown;
                                // A priority of 0 keeps unknown. Ordinal 0 maps to uploading, 1 to
                                // failed and 2 to canceled; other ordinals keep unknown.
                                if (e2.priority != 0) {
                                    int i = EnumOrdinals.ordinal(e2.priority);
                                    if (i != 0) {
                                        if (i == 1) {
                                            status = StreamStatus.failed;
                                        } else if (i == 2) {
                                            status = StreamStatus.canceled;
                                        }
                                    } else {
                                        status = StreamStatus.uploading;
                                    }
                                }
                                ChatStream old1 = new ChatStream(chatId_entry, fullIdS, status);
                                old1.pinned = e2.pinned;
                                old1.tag = e2.tag;
                                oldStreams.add(old1);
                            }
                        }
                        boolean streamsSynced = ChatsDataStore.this.database.streamDao().merge(chatId_entry, oldStreams, new ChatMemberComparator(ChatsDataStore.this));

                        long chatId_part = event.chatId;
                        List<String> oldParticipants = new ArrayList<>();
                        List<ChatMember> chatMemberList = owner.messages;
                        if (chatMemberList != null) {
                            for (ChatMember chatMember : chatMemberList) {
                                oldParticipants.add(chatMember.id);
                            }
                        }
                        // Participants are the ids of owner.messages.
                        boolean syncedMembers = ChatsDataStore.this.database.participantDao().syncParticipants(chatId_part, oldParticipants);
                        membersModified = syncedMembers | streamsSynced;
                        // The owner is reported as added when its event was inserted. It is
                        // reported as updated when the event changed or its streams or
                        // participants changed.
                        if(!eventTriples.first.isEmpty()){
                            toAddDetails.add(chat.owner);
                        }else if(!eventTriples.second.isEmpty() || membersModified){
                            toUpdateDetails.add(chat.owner);
                        }

                    }
                    // The second merge writes lastMessageId after the event is stored. Its result
                    // is not used for reporting.
                    old.lastMessageId = lastMessageId;
                    oldChats.clear();
                    oldChats.add(old);
                    ChatsDataStore.this.database.chatDao().merge(oldChats, new ChatComparator(ChatsDataStore.this));
                    boolean membersModified_chat = false;
                    if (chat.members != null) {
                        List<String> profiles = new ArrayList<>();
                        for (ChatMember member2 : chat.members) {
                            profiles.add(member2.id);
                        }
                        // When the member count equals chat.type, the member rows are fully
                        // synced. Otherwise the list is treated as partial: missing members are
                        // inserted and none are removed. For example, type 2 with two members
                        // syncs fully, while type 2 with one member only adds.
                        if (chat.members.size() == chat.type) {
                            MemberDao chatmemberDao = ChatsDataStore.this.database.memberDao();
                            membersModified_chat = chatmemberDao.syncMembers(chat.chatId, profiles);
                        } else {
                            MemberDao memberDaoC = ChatsDataStore.this.database.memberDao();
                            Objects.requireNonNull(memberDaoC);
                            Set<String> profileIds = new HashSet<>(profiles);
                            Map<String, ChatParticipant> existingMap = new HashMap<>();
                            List<ChatParticipant> existingIds = memberDaoC.findByChatId(chat.chatId);
                            for (ChatParticipant existingId : existingIds) {
                                existingMap.put(existingId.profileId, existingId);
                            }
                            for (String id : profiles) {
                                ChatParticipant existingId2 = existingMap.get(id);
                                if (existingId2 != null) {
                                    profileIds.remove(id);
                                }
                            }
                            if (!profileIds.isEmpty()) {
                                List<ChatParticipant> chatParticipantList = new ArrayList<>();
                                for (String profileIds2 : profileIds) {
                                    chatParticipantList.add(new ChatParticipant(chat.chatId, profileIds2));
                                }
                                // A negative row id means that row was not inserted. Throwing here
                                // rolls back this chat's transaction.
                                long[] insertedIds = memberDaoC.insertAll(chatParticipantList);
                                for (int i = 0; i < insertedIds.length; i++) {
                                    if (insertedIds[i] < 0L) {
                                        throw new ChatsDataModelException();
                                    }
                                }
                                membersModified_chat = true;
                            }
                        }
                    }
                    if(!chatTriples.first.isEmpty()) {
                        toAddChats.add(chat);
                    } else if(!chatTriples.second.isEmpty() || membersModified_chat) {
                        // For a partial list, the full member list is reloaded before reporting.
                        // This clears and refills the caller's chat.members, so that list must be
                        // mutable.
                        if(chat.members != null && chat.members.size() != chat.type) {
                            ProfileDao profileDaoc = ChatsDataStore.this.database.profileDao();
                            List<Profile2> profileId = profileDaoc.findByChatId(chat.chatId);
                            chat.members.clear();
                            chat.members.addAll(AvatarView.EntityMapper.toMembers(profileId));
                        }

                        toUpdateChats.add(chat);
                    }
                    holder.entries.first.addAll(toAdd);
                    holder.entries.second.addAll(toUpdate);
                    holder.third.addAll(toAddDetails);
                    holder.fourth.addAll(toUpdateDetails);

                    holder.first.addAll(toAddChats);
                    holder.second.addAll(toUpdateChats);

                    holder.fifth.addAll(toUpdateEntries);
                    holder.sixth.addAll(toAddEntries);

                }
            });
        }
        // Profiles are reported first, then chats, then owner details through onFilesLoaded, then
        // entries through onEntriesLoaded, with added before updated in each group.
        notifyListener(ChatsDataAction.ADDED, holder.entries.first);
        notifyListener(ChatsDataAction.UPDATED, holder.entries.second);

        if (!holder.first.isEmpty() && this.listener != null) {
            this.listener.onChatsLoaded(ChatsDataAction.ADDED, holder.first);
        }
        if (!holder.second.isEmpty() && this.listener != null) {
            this.listener.onChatsLoaded(ChatsDataAction.UPDATED, holder.second);
        }

        if (!holder.third.isEmpty() && this.listener != null) {
            this.listener.onFilesLoaded(ChatsDataAction.ADDED, holder.third);
        }
        if (!holder.fourth.isEmpty() && this.listener != null) {
            this.listener.onFilesLoaded(ChatsDataAction.UPDATED, holder.fourth);
        }

        if (!holder.sixth.isEmpty() && this.listener != null) {
            this.listener.onEntriesLoaded(ChatsDataAction.ADDED, holder.sixth);
        }
        if (!holder.fifth.isEmpty() && this.listener != null) {
            this.listener.onEntriesLoaded(ChatsDataAction.UPDATED, holder.fifth);
        }
    }

}
