/*
 * Caches profiles, chats, last events and their files in a Room database and answers lookups from
 * it. Lookups by email or phone, and parts of the combined search list, split their value lists
 * with chunked so that no query gets more than 999 values. Writes from saveMessages and saveChats
 * pass through entryMerger and the DAOs' merge or sync methods, which sort rows into added,
 * updated and removed, and only after the writes are those sets reported to the listener.
 * saveChats runs saveChat once per chat in its own transaction and gathers results in one shared
 * ItemRegistry, which is reported once all chats are written.
 */
package chats.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.room.Room;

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
import app.chat.cache.ChatItem2;
import app.chat.cache.ChatItemWithTime;
import app.chat.cache.ChatListItemBase;
import app.chat.cache.ChatMember;
import app.chat.cache.ChatSummary;
import app.chat.cache.ChatsDataListener;
import app.chat.cache.ChatsDataSource;
import chat.cache.room.dao.MemberDao;
import chat.cache.room.dao.ProfileDao;
import chat.cache.room.dao.ProfileSearchDao;
import app.cache.merge.Merger;
import chats.cache.entity.CachedFile;
import chats.cache.entity.Chat;
import chats.cache.entity.ChatEvent;
import chats.cache.entity.ChatParticipant;
import chats.cache.entity.Profile2;
import app.cache.holder.ItemRegistry;
import app.cache.holder.TripleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Room-backed cache of profiles, chats, events and their files. Write methods merge incoming
 * data into the tables, then report what changed to the optional listener.
 */
public class ChatsDataStore implements ChatsDataSource {

    /**
     * Owned by this store and built once in the constructor; every DAO call and transaction goes
     * through it, including ClearAllTask, which reaches it through the store.
     */
    @NonNull
    public final ChatsDatabase database;

    /**
     * May be null; notifyListener and the checks in saveChats then drop every change report, while
     * the writes still happen.
     */
    @Nullable
    public final ChatsDataListener listener;

    /**
     * Builds the merged profile from the stored profile p1 and the incoming profile p2. If p2 has
     * a server id, p2 supplies every identity field. Otherwise p1 keeps them. email is taken from
     * p2 only when p2's email is non-null. nativeId always comes from p2, even when it is null.
     */
    public final Merger<Profile2> entryMerger = new Merger<Profile2>() {
        @Override
        public Profile2 merge(Profile2 p1, Profile2 p2) {
            // Example: stored p1 has serverId "s", email "a", nativeId "n"; incoming p2 has null
            // serverId, email and nativeId. hasId is false, so identity fields stay from p1 and
            // email stays "a", but nativeId becomes null, which differs from p1, so the new
            // profile is returned.
            boolean hasId = p2.serverId != null;
            // A new object is built instead of editing p1 or p2, so the final comparison still
            // reads p1's old values.
            Profile2 winner = new Profile2();
            winner.serverId = hasId ? p2.serverId : p1.serverId;
            winner.name = hasId ? p2.name : p1.name;
            winner.localName = hasId ? p2.localName : p1.localName;
            winner.phone = hasId ? p2.phone : p1.phone;
            winner.email = p2.email != null ? p2.email : p1.email;
            winner.photoUrl = hasId ? p2.photoUrl : p1.photoUrl;
            winner.nativeId = p2.nativeId;
            winner.isSameSubscription = hasId ? p2.isSameSubscription : p1.isSameSubscription;
            winner.hasOsWithChats = hasId ? p2.hasOsWithChats : p1.hasOsWithChats;
            winner.hasFcWithChats = hasId ? p2.hasFcWithChats : p1.hasFcWithChats;
            // Returns null when the merged profile equals p1 in every field, which means nothing
            // needs to be written.
            return ObjectsCompat.equals(p1.serverId, winner.serverId) &&
                    ObjectsCompat.equals(p1.name, winner.name) &&
                    ObjectsCompat.equals(p1.localName, winner.localName) &&
                    ObjectsCompat.equals(p1.phone, winner.phone) &&
                    ObjectsCompat.equals(p1.email, winner.email) &&
                    ObjectsCompat.equals(p1.photoUrl, winner.photoUrl) &&
                    ObjectsCompat.equals(p1.nativeId, winner.nativeId) &&
                    p1.isSameSubscription == winner.isSameSubscription &&
                    p1.hasOsWithChats == winner.hasOsWithChats &&
                    p1.hasFcWithChats == winner.hasFcWithChats ? null : winner;
        }
    };

    public ChatsDataStore(@NonNull String databaseName, @Nullable ChatsDataListener listener) {
        super();
        Context context = BaseApplication.get().getApplicationContext();
        // Runs before Room is called, so a null name throws NullPointerException and no database
        // builder is made; the context comes from the application singleton, not from the caller.
        Objects.requireNonNull(databaseName);
        this.database = Room.databaseBuilder(context, ChatsDatabase.class, databaseName).build();
        this.listener = listener;
    }

    /**
     * Runs query for each chunk of at most 999 values, SQLite's default bound-parameter limit.
     */
    interface ChunkQuery<K, T> {
        List<T> run(List<K> chunk);
    }

    /**
     * Makes at most values.size() / 999 + 1 passes. Example: 1000 values give chunks 0 to 999 and
     * 999 to 1000; 1998 values give 0 to 999 and 999 to 1998, then a third pass finds start equal
     * to end and stops.
     */
    static <K, T> List<T> chunked(List<K> values, ChunkQuery<K, T> query) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i <= values.size() / 999; i++) {
            int start = i * 999;
            int end = Math.min(start + 999, values.size());
            // Reached when the size is a multiple of 999, including an empty list, where the last
            // pass would cover nothing; an empty input therefore returns an empty list without
            // calling query.
            if (start >= end) {
                break;
            }
            // Results are appended in chunk order; a row matching values in several chunks appears
            // once per chunk, so callers that need unique rows remove repeats themselves, as
            // queryMessages does for chats.
            result.addAll(query.run(values.subList(start, end)));
        }
        return result;
    }

    @Override
    @NonNull
    public List<ChatMember> getMessages(List<String> emails) {
        List<ChatMember> messages = new ArrayList<>();
        // A null or empty list returns a new empty list without touching the database; otherwise
        // profiles are looked up by email chunk by chunk and mapped to ChatMember.
        if (emails == null || emails.isEmpty()) {
            return messages;
        }
        final ProfileDao profileDao = this.database.getProfileDao();
        List<Profile2> profiles = chunked(emails, new ChunkQuery<String, Profile2>() {
            @Override
            public List<Profile2> run(List<String> chunk) {
                return profileDao.findByEmails(chunk);
            }
        });
        messages.addAll(AvatarView.EntityMapper.toMembers(profiles));
        return messages;
    }

    /**
     * Builds the combined search or browse list inside one transaction, so every read sees the
     * same data: personal chats (kind 1, one item for the other member), group chats (kind 1,
     * with their members) and people (kind 3 when they share a personal chat, otherwise 2 for
     * device contacts and 3 for others). sysLimit caps the personal chats and tgLimit the group
     * chats; a negative limit means no cap.
     */
    @Override
    @NonNull
    public List<ChatListItemBase> queryMessages(final String localUserId, final String query, final int sysLimit, final int tgLimit, final int type) {
        // Filled inside the transaction and returned after runInTransaction finishes; if anything
        // in the transaction throws, the exception reaches the caller and no list is returned.
        final List<ChatListItemBase> output = new ArrayList<>();
        this.database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                List<Profile2> profiles;
                Map<String, Profile2> profMap = new HashMap<>();
                // A non-empty query uses the search tables. An empty or null query lists every
                // profile and every active chat.
                if (!TextUtils.isEmpty(query)) {
                    ProfileSearchDao profileSearchDao = database.getProfileFtsDao();
                    // Prefix match on three columns; for "ann" it is "email:ann* OR
                    // local_name:ann* OR name:ann*". The query text is inserted as typed.
                    String query2 = "email:" + query + "* OR local_name:" + query + "* OR name:" + query + "*";
                    // "ann" becomes "%a%n%n%", which matches the characters in order with
                    // anything between them.
                    String query3 = "%" + query.replaceAll(".", "$0%");
                    // Both patterns go to one DAO call; how each is applied to which columns is
                    // decided by that DAO.
                    profiles = profileSearchDao.searchByEmailOrPhone(query2, query3);
                } else {
                    profiles = database.getProfileDao().findAll();
                }
                final List<String> profileIds = new ArrayList<>();
                // Profiles without a server id are left out of profileIds and profMap, so they
                // match no chat, but they stay in profiles and still get plain people items at the
                // end.
                for (Profile2 profile : profiles) {
                    if (profile.serverId != null) {
                        profileIds.add(profile.serverId);
                        profMap.put(profile.serverId, profile);
                    }
                }
                if (!TextUtils.isEmpty(query)) {
                    // This name search only adds ids used to find chats; its profiles are not put
                    // in profMap or in the people list, so such a person shows up only through a
                    // found chat, with the profile then loaded by the missing-members lookup.
                    // profileIds may hold the same id twice after this.
                    List<Profile2> profilesS = database.getProfileFtsDao().searchByName("name:" + query + "* OR local_name:" + query + "*");
                    for (Profile2 profileS : profilesS) {
                        if (profileS.serverId != null) {
                            profileIds.add(profileS.serverId);
                        }
                    }
                }
                // Removes every copy of the local user's id, so chats are not matched just because
                // the local user is a member.
                profileIds.removeAll(Collections.singleton(localUserId));

                List<Chat> chatsMS;
                if (TextUtils.isEmpty(query)) {
                    chatsMS = database.getChatDao().getActiveChats();
                } else if (profileIds.isEmpty()) {
                    // With no matching people, chats are still found by their names.
                    chatsMS = database.getChatFtsDao().searchChats(profileIds, query + "*");
                } else {
                    // A chat can match ids in several chunks and come back more than once; the
                    // loop below keeps one copy.
                    chatsMS = chunked(profileIds, new ChunkQuery<String, Chat>() {
                        @Override
                        public List<Chat> run(List<String> chunk) {
                            return database.getChatFtsDao().searchChats(chunk, query + "*");
                        }
                    });
                }

                // A chat found by more than one chunk collapses to one key and one list entry here.
                Map<Long, Boolean> chatPersonalMap = new HashMap<>();
                List<Chat> uniqueChats = new ArrayList<>();
                for (Chat chatsM : chatsMS) {
                    // Keeps the first copy in list order; the put runs for every copy, so the map
                    // holds the last copy's isPersonal value.
                    if (!chatPersonalMap.containsKey(chatsM.serverId)) {
                        uniqueChats.add(chatsM);
                    }
                    chatPersonalMap.put(chatsM.serverId, chatsM.isPersonal);
                }
                chatsMS = uniqueChats;
                // Two indexes are built from the member rows: chat id to member ids, and member
                // id to chat ids.
                LongSparseArray<Set<String>> mapChatId = new LongSparseArray<>();
                Map<String, Set<Long>> mapMemberId = new HashMap<>();
                final MemberDao memberDao = database.getMemberDao();
                // Member rows are fetched for every unique chat id; the key set is copied into a
                // list because chunked needs subList.
                List<ChatParticipant> chatparps = chunked(new ArrayList<>(chatPersonalMap.keySet()), new ChunkQuery<Long, ChatParticipant>() {
                    @Override
                    public List<ChatParticipant> run(List<Long> chunk) {
                        return memberDao.findByChatIds(chunk);
                    }
                });
                for (ChatParticipant chatparp : chatparps) {
                    Set<String> members = mapChatId.get(chatparp.chatId);
                    if (members == null) {
                        members = new HashSet<>();
                        mapChatId.put(chatparp.chatId, members);
                    }
                    members.add(chatparp.accountId);
                    Set<Long> chatIdsS = mapMemberId.get(chatparp.accountId);
                    if (chatIdsS == null) {
                        chatIdsS = new HashSet<>();
                        mapMemberId.put(chatparp.accountId, chatIdsS);
                    }
                    chatIdsS.add(chatparp.chatId);
                }
                // Members of the found chats whose profiles were not loaded by the search are
                // fetched in a single extra call.
                List<String> memberMissing = new ArrayList<>();
                // Gathers members of every chat that has member rows; an id is added once for each
                // such chat it belongs to.
                for (int i = 0; i < mapChatId.size(); i++) {
                    memberMissing.addAll(mapChatId.valueAt(i));
                }
                // Drops every copy of ids whose profiles the search already loaded, so only
                // unknown members are fetched.
                memberMissing.removeAll(profMap.keySet());
                Map<String, Profile2> profileSystem = new HashMap<>();
                if (!memberMissing.isEmpty()) {
                    for (Profile2 profile : database.getProfileDao().findByServerIdsChunked(memberMissing)) {
                        profileSystem.put(profile.serverId, profile);
                    }
                }
                List<ChatListItemBase> chatItems = new ArrayList<>();
                List<Profile2> profiles3 = new ArrayList<>();
                int sysCount = 0;
                int tgCount = 0;
                // Chats are visited in the order collected above, and each limit counts only chats
                // that produce an item, so a skipped chat never uses up a slot.
                for (Chat chatM : chatsMS) {
                    Set<String> memberIds2 = mapChatId.get(chatM.serverId);
                    // A chat with no member rows yields nothing and is not counted against either
                    // limit.
                    if (memberIds2 == null) {
                        continue;
                    }
                    if (chatM.isPersonal) {
                        // With sysLimit 2 and five personal chats, the first two that yield an
                        // item are listed; with -1 the check never fires, and with 0 no personal
                        // chat is listed.
                        if (sysLimit >= 0 && sysCount >= sysLimit) {
                            continue;
                        }
                        // A personal chat yields one item for the member other than localUserId.
                        for (String memberId : memberIds2) {
                            if (!memberId.equals(localUserId)) {
                                Profile2 profile = profMap.get(memberId);
                                if (profile == null) {
                                    profile = profileSystem.get(memberId);
                                }
                                if (profile == null) {
                                    // With no stored profile for the other member the chat is
                                    // skipped without counting; the break also ends the search, so
                                    // only the first non-local member met in the set's iteration
                                    // is ever tried.
                                    break;
                                }
                                ChatMember member = AvatarView.EntityMapper.toMember(profile);
                                chatItems.add(new ChatItemWithTime(member, chatM.serverId, 1));
                                sysCount++;
                                break;
                            }
                        }
                    } else {
                        if (tgLimit >= 0 && tgCount >= tgLimit) {
                            continue;
                        }
                        // profiles3 is reused for each group chat, so it is cleared first; members
                        // without a profile are left out, while numTotalMembers still comes from
                        // the chat row.
                        profiles3.clear();
                        for (String memberId : memberIds2) {
                            Profile2 profile = profMap.get(memberId);
                            if (profile == null) {
                                profile = profileSystem.get(memberId);
                            }
                            if (profile != null) {
                                profiles3.add(profile);
                            }
                        }
                        List<ChatMember> members = AvatarView.EntityMapper.toMembers(profiles3);
                        chatItems.add(new ChatGroupItem(chatM.serverId, chatM.photoUrl,
                                chatM.name, false, chatM.numTotalMembers, members, 1));
                        tgCount++;
                    }
                }
                // Adds every listed profile except the local user. A profile that shares a
                // personal chat gets a kind-3 item for that chat; any other gets a plain item.
                for (Profile2 conct : profiles) {
                    if (conct.serverId != null && conct.serverId.equals(localUserId)) {
                        continue;
                    }
                    // Only chats found above are indexed, so a person whose personal chat did not
                    // match the search still gets the plain item below.
                    Set<Long> chatIdS = conct.serverId != null ? mapMemberId.get(conct.serverId) : null;
                    boolean existsInChatM = false;
                    if (chatIdS != null) {
                        // Set order is not fixed, so when a person shares several personal chats,
                        // which chat id is used is not defined; at most one item is added per
                        // person, and group chats are passed over.
                        Iterator<Long> it = chatIdS.iterator();
                        while (it.hasNext()) {
                            Long chatId = it.next();
                            if (Boolean.TRUE.equals(chatPersonalMap.get(chatId))) {
                                ChatMember member = AvatarView.EntityMapper.toMember(conct);
                                chatItems.add(new ChatItemWithTime(member, chatId, 3));
                                existsInChatM = true;
                                break;
                            }
                        }
                    }
                    if (!existsInChatM) {
                        ChatMember member = AvatarView.EntityMapper.toMember(conct);
                        // Kind 2 when the profile has a nativeId, else 3; a server-only profile
                        // with no nativeId gets kind 3 like a personal-chat item, but carries no
                        // chat id.
                        chatItems.add(new ChatItem2(member, conct.nativeId != null ? 2 : 3));
                    }
                }
                output.addAll(chatItems);
            }
        });
        return output;
    }

    /**
     * Looks up profiles by server (account) id. A null or empty list returns a new empty list.
     */
    @Override
    @NonNull
    public List<ChatMember> getChats(List<String> accountIds) {
        List<ChatMember> chats = new ArrayList<>();
        if (accountIds == null || accountIds.isEmpty()) {
            return chats;
        }
        List<Profile2> entries = this.database.getProfileDao().findByServerIdsChunked(accountIds);
        chats.addAll(AvatarView.EntityMapper.toMembers(entries));
        return chats;
    }

    @Override
    public void clearAll() {
        // All seven tables are cleared in one transaction; no listener is told about the removed
        // rows.
        this.database.runInTransaction(new ClearAllTask(this));
    }

    /**
     * Looks up profiles by phone number, chunked like getMessages.
     */
    @Override
    @NonNull
    public List<ChatMember> getMessagesByIds(List<String> phones) {
        List<ChatMember> messages = new ArrayList<>();
        // A null or empty list returns a new empty list without querying.
        if (phones == null || phones.isEmpty()) {
            return messages;
        }
        final ProfileDao profileDao = this.database.getProfileDao();
        List<Profile2> profiles = chunked(phones, new ChunkQuery<String, Profile2>() {
            @Override
            public List<Profile2> run(List<String> chunk) {
                return profileDao.findByPhones(chunk);
            }
        });
        messages.addAll(AvatarView.EntityMapper.toMembers(profiles));
        return messages;
    }

    @Override
    public void saveMessages(List<ChatMember> members) {
        // A null list returns without writing or notifying; an empty list still goes through
        // syncProfiles.
        if (members == null) {
            return;
        }
        List<Profile2> profiles = AvatarView.EntityMapper.toProfiles(members);
        // The three result lists are reported below as added, updated and removed; entryMerger
        // decides whether a stored profile counts as changed by returning null or a merged
        // profile.
        TripleList<Profile2> result = this.database.getProfileDao().syncProfiles(profiles, this.entryMerger);
        notifyListener(ChatsDataAction.ADDED, AvatarView.EntityMapper.toMembers(result.first));
        notifyListener(ChatsDataAction.UPDATED, AvatarView.EntityMapper.toMembers(result.second));
        notifyListener(ChatsDataAction.REMOVED, AvatarView.EntityMapper.toMembers(result.third));
    }

    public final void notifyListener(ChatsDataAction action, @NonNull List<ChatMember> messages) {
        ChatsDataListener listener;
        // The field is read once into a local, and an empty list is never reported, so listeners
        // only get calls that carry changes.
        if (messages.isEmpty() || (listener = this.listener) == null) {
            return;
        }
        listener.onMessagesLoaded(action, messages);
    }

    @Override
    public void saveChats(List<ChatSummary> chats) {
        if (chats == null) {
            return;
        }
        // One registry collects the results of every chat, so each kind of change is reported in a
        // single call after the loop.
        final ItemRegistry holder = new ItemRegistry();
        for (final ChatSummary chat : chats) {
            // Each chat gets its own transaction: if saveChat throws for one chat, its writes roll
            // back and the exception leaves the loop, earlier chats stay committed, and no
            // listener call is made because reporting happens only after the loop.
            this.database.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    saveChat(chat, holder);
                }
            });
        }
        // Profiles are reported first, then chats, then last events through onFilesLoaded, then
        // files through onEntriesLoaded, with added before updated in each group.
        notifyListener(ChatsDataAction.ADDED, holder.entries.first);
        // Only added and updated profiles reach holder.entries; profiles removed by the sync are
        // not reported here, unlike in saveMessages.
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

        // sixth holds added files and fifth updated ones, which is why sixth is reported first.
        if (!holder.sixth.isEmpty() && this.listener != null) {
            this.listener.onEntriesLoaded(ChatsDataAction.ADDED, holder.sixth);
        }
        if (!holder.fifth.isEmpty() && this.listener != null) {
            this.listener.onEntriesLoaded(ChatsDataAction.UPDATED, holder.fifth);
        }
    }

    /**
     * Writes one chat: its people, the chat row, its last event with the event's files and
     * accounts, then its members. Runs inside the caller's transaction.
     */
    public final void saveChat(@NonNull ChatSummary chat, @NonNull ItemRegistry holder) {
        // People named by the chat are synced before any row that references them.
        List<ChatMember> people = new ArrayList<>();
        // addedByUnknown, the members, and the last event's author and accounts all go into one
        // syncProfiles call; a person named in several of these places is passed once per place.
        if (chat.addedByUnknown != null) {
            people.add(chat.addedByUnknown);
        }
        if (chat.members != null) {
            people.addAll(chat.members);
        }
        ChatDetails lastEvent = chat.lastEvent;
        if (lastEvent != null) {
            if (lastEvent.account != null) {
                people.add(lastEvent.account);
            }
            if (lastEvent.accounts != null) {
                people.addAll(lastEvent.accounts);
            }
        }
        // result.third, the removed profiles, is not used here.
        TripleList<Profile2> result = database.getProfileDao().syncProfiles(AvatarView.EntityMapper.toProfiles(people), entryMerger);
        holder.entries.first.addAll(AvatarView.EntityMapper.toMembers(result.first));
        holder.entries.second.addAll(AvatarView.EntityMapper.toMembers(result.second));

        // The chat row is written first without its last event, which it may not reference yet.
        Chat row = new Chat();
        row.serverId = chat.chatId;
        row.chatId = chat.chatId;
        // -1 marks a chat with no last event; lastEventIdString stays at its default on this first
        // write.
        row.lastEventId = lastEvent != null ? lastEvent.eventId : -1L;
        row.numNewEvents = chat.numNewEvents;
        row.numTotalMembers = chat.totalMembers;
        row.isDirty = chat.dirty;
        row.isPersonal = chat.personal;
        row.isFirstTimeOpen = chat.firstTimeOpen;
        row.creatorId = chat.creator;
        row.name = chat.name;
        row.photoUrl = chat.photoUrl;
        row.addedByUnknownId = chat.addedByUnknown != null ? chat.addedByUnknown.accountId : null;
        row.dateCreated = chat.created;
        row.lastActiveDate = chat.lastActive;
        row.dateMuted = chat.muted;
        row.dateClearedContent = chat.clearedContent;
        row.dateHidden = chat.hidden;
        row.dateDeleted = chat.deleted;
        row.newestEventDate = chat.newestEvent;
        List<Chat> rows = new ArrayList<>();
        rows.add(row);
        // chatTriples from this first merge later decides whether the chat counts as added or
        // updated.
        TripleList<Chat> chatTriples = database.getChatDao().mergeChats(rows, new ChatComparator(this));

        if (lastEvent != null) {
            ChatEvent event = new ChatEvent();
            event.serverId = lastEvent.eventId;
            event.eventId = lastEvent.eventId;
            event.chatId = chat.chatId;
            // The id is also kept as text, so eventId 42 gives "42", the value later copied to the
            // chat row's lastEventIdString.
            event.serverIdString = Long.toString(lastEvent.eventId);
            event.message = lastEvent.message;
            event.accountId = lastEvent.account != null ? lastEvent.account.accountId : null;
            event.accountIdString = event.accountId;
            event.eventType = EventType.fromCode(lastEvent.type);
            event.payload = lastEvent.payload;
            event.metadata = lastEvent.metadata;
            event.dateRemoved = lastEvent.removed;
            event.date = lastEvent.date;
            List<ChatEvent> events = new ArrayList<>();
            events.add(event);
            // This merge result, together with whether the event's file links or accounts changed,
            // decides below whether the event counts as added or updated.
            TripleList<ChatEvent> eventTriples = database.getEventDao().mergeEvents(events, new ChatEventComparator(this));

            List<CachedFile> files = new ArrayList<>();
            List<chats.cache.entity.ChatMember> eventFiles = new ArrayList<>();
            if (lastEvent.files != null) {
                for (ChatEntry entry : lastEvent.files) {
                    // Null entries are skipped, so they yield neither a file row nor an event link
                    // row.
                    if (entry == null) {
                        continue;
                    }
                    CachedFile file = new CachedFile();
                    // The file key is "account:key", as in the event file rows below.
                    file.fileId = entry.getFileId();
                    file.accountId = entry.account;
                    file.key = entry.key;
                    file.size = entry.size;
                    file.numRevisions = entry.numRevisions;
                    file.name = entry.name;
                    file.contentType = entry.contentType;
                    file.accessOwn = entry.accessOwn;
                    file.accessParent = entry.accessParent;
                    file.headRevision = entry.headRevision;
                    file.description = entry.description;
                    file.isShared = entry.shared;
                    file.isShareInherited = entry.shareInherited;
                    file.isDir = entry.dir;
                    file.isPubliclyShared = entry.publiclyShared;
                    file.hasThumbnail = entry.hasThumbnail;
                    file.dateCreated = entry.created;
                    file.dateModified = entry.modified;
                    files.add(file);

                    // Each file also gets a link row tying it to this event, which carries
                    // per-event state: the removed flag, stream status and access.
                    chats.cache.entity.ChatMember eventFile = new chats.cache.entity.ChatMember();
                    eventFile.eventId = lastEvent.eventId;
                    eventFile.fileId = file.fileId;
                    eventFile.isRemoved = entry.noAccess;
                    eventFile.streamStatus = StreamStatus.fromCode(entry.status);
                    eventFile.access = entry.access;
                    eventFiles.add(eventFile);
                }
            }
            // File rows are synced before the event links that point at them; first holds added
            // files and goes to sixth, second holds updated files and goes to fifth.
            TripleList<CachedFile> fileTriples = database.getFileDao().syncFiles(files, new ChatAccountComparator(this));
            holder.fifth.addAll(AvatarView.EntityMapper.toFileInfos(fileTriples.second));
            holder.sixth.addAll(AvatarView.EntityMapper.toFileInfos(fileTriples.first));

            // The link rows for this event id are synced against the full list just built; an
            // empty list is still passed when the event has no files.
            boolean filesModified = database.getEventFileDao().syncEventFiles(lastEvent.eventId, eventFiles, new ChatMemberComparator(this));

            List<String> accountIds = new ArrayList<>();
            if (lastEvent.accounts != null) {
                for (ChatMember account : lastEvent.accounts) {
                    accountIds.add(account.accountId);
                }
            }
            // When lastEvent.accounts is null an empty id list is passed.
            boolean accountsModified = database.getEventAccountDao().replaceEventAccounts(lastEvent.eventId, accountIds);
            // An inserted event is reported as added even if its files or accounts also changed;
            // otherwise any change to the event row, its file links or its accounts makes it
            // updated.
            if (!eventTriples.first.isEmpty()) {
                holder.third.add(lastEvent);
            } else if (!eventTriples.second.isEmpty() || filesModified || accountsModified) {
                holder.fourth.add(lastEvent);
            }

            // Now the event exists, the chat row points at it.
            row.lastEventIdString = event.serverIdString;
            rows.clear();
            rows.add(row);
            // The result of this second merge is not used; the added or updated decision rests on
            // the first merge.
            database.getChatDao().mergeChats(rows, new ChatComparator(this));
        }

        boolean membersModified = false;
        // A null member list leaves the stored member rows untouched.
        if (chat.members != null) {
            List<String> accountIds = new ArrayList<>();
            for (ChatMember member : chat.members) {
                accountIds.add(member.accountId);
            }
            // When the list holds every member, the member rows are fully synced. Otherwise it is
            // partial: missing members are inserted and none are removed.
            if (chat.members.size() == chat.totalMembers) {
                // Example: 3 members listed with totalMembers 3 syncs fully; 2 listed with
                // totalMembers 5 only inserts whichever of those 2 are not stored yet.
                membersModified = database.getMemberDao().syncMembers(chat.chatId, accountIds);
            } else {
                MemberDao memberDao = database.getMemberDao();
                // A set, so an id listed twice is inserted once.
                Set<String> missing = new HashSet<>(accountIds);
                for (ChatParticipant existing : memberDao.findByChatId(chat.chatId)) {
                    missing.remove(existing.accountId);
                }
                if (!missing.isEmpty()) {
                    List<ChatParticipant> toInsert = new ArrayList<>();
                    for (String accountId : missing) {
                        toInsert.add(new ChatParticipant(chat.chatId, accountId));
                    }
                    for (long id : memberDao.insertAll(toInsert)) {
                        // A negative row id counts as a failed insert; the exception rolls back
                        // this chat's transaction in saveChats.
                        if (id < 0L) {
                            throw new ChatsDataModelException();
                        }
                    }
                    membersModified = true;
                }
            }
        }
        // A chat whose only change is its last event is in neither list; that event is reported
        // through third or fourth instead.
        if (!chatTriples.first.isEmpty()) {
            holder.first.add(chat);
        } else if (!chatTriples.second.isEmpty() || membersModified) {
            // For a partial list the caller's ChatSummary is changed in place: its members become
            // every profile the database now links to the chat, so the listener gets the full
            // known member list rather than the partial one.
            if (chat.members != null && chat.members.size() != chat.totalMembers) {
                List<Profile2> stored = database.getProfileDao().findByChatId(chat.chatId);
                chat.members.clear();
                chat.members.addAll(AvatarView.EntityMapper.toMembers(stored));
            }
            holder.second.add(chat);
        }
    }
}
