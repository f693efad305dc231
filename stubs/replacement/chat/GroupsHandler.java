/*
 * Stands in for the chat side of the vendor's connect server (the "groups" RPC path of
 * com.fenlerel.connect.common.api.Groups), which cannot be had. Installed on the connect server's
 * replacement by its constructor (install(server)): connect.server().groups in tests.
 *
 * Chats, their members and their events are kept in memory: a chat is made with its people, a
 * message is stored as the chat's newest event, leaving takes the caller out of the members, a
 * deleted chat is gone, people added join the members, a renamed group keeps its new name and its uploaded photo (served
 * at the chat's photoUrl until removed), each change told in the chat as a nameEdit or pictureEdit event, and a
 * personal chat with one person is found again rather than made twice. Files a chat is made with, or that are added to it, are shared with it for reading (on the files
 * handler of the same server); a file added while it uploads shows as uploading until it is stored,
 * and a canceled upload takes its event out of the chat. Mute and block marks are kept per caller and answered by
 * loadGroupsConfiguration and listBlocked. The caller is the account the app names in its
 * "account" header (the session itself is checked by the account commands of the replacement).
 * searchGroups finds the caller's chats by their names and the files in them by theirs; a file removed from a
 * chat (groupRemoveFiles) is no longer shared with it, and the events that added it list it with access none.
 * Commands not written here answer faeNotImplemented, as the server replacement does for any
 * missing method.
 */
package replacement.chat;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import replacement.connect.ConnectServer;
import replacement.connect.FilesHandler;
import replacement.connect.ServerState;

public final class GroupsHandler {

    /** One chat as the server keeps it. */
    public static final class Chat {
        public final long id;
        public String name;
        public final LinkedHashSet<String> members = new LinkedHashSet<>();
        public final List<GroupEventInfo> events = new ArrayList<>();
        public Date lastActive = new Date();
        public byte[] photo;
        public int photoVersion;

        Chat(long id) {
            this.id = id;
        }
    }

    final ServerState state;
    FilesHandler files;
    ConnectServer server;
    public final Map<Long, Chat> chats = new LinkedHashMap<>();
    /** Muted chats and blocked accounts, with the time they were set, by caller. */
    public final Map<String, Map<Long, Date>> muted = new HashMap<>();
    public final Map<String, Map<String, Date>> blocked = new HashMap<>();
    private long nextChatId = 1;
    private long nextEventId = 1;

    GroupsHandler(ServerState state) {
        this.state = state;
    }

    /** Registers a new handler for the "groups" path of the server and returns it. */
    public static GroupsHandler install(ConnectServer server) {
        GroupsHandler handler = new GroupsHandler(server.state);
        handler.files = server.files;
        handler.server = server;
        server.files.groups = handler;
        server.register("groups", handler);
        return handler;
    }

    /** A chat made on the server by the given account, with the given other people. */
    public synchronized Chat addChat(String creator, String name, String... others) {
        Chat chat = new Chat(nextChatId++);
        chat.name = name;
        chat.members.add(creator);
        Collections.addAll(chat.members, others);
        chats.put(chat.id, chat);
        return chat;
    }

    static String caller() {
        String account = ConnectServer.call().header("account");
        if (account == null) {
            throw new ApiException(ApiErrorCode.tokenNotFound);
        }
        return account;
    }

    Chat memberChat(Long groupId) {
        Chat chat = groupId != null ? chats.get(groupId) : null;
        if (chat == null || !chat.members.contains(caller())) {
            throw new ApiException(ApiErrorCode.faeEntryNotFound, "no group " + groupId);
        }
        return chat;
    }

    GroupProfile profile(Chat chat) {
        GroupProfile g = new GroupProfile();
        g.setId(chat.id);
        g.setName(chat.name);
        List<AccountProfile> members = new ArrayList<>();
        for (String id : chat.members) {
            members.add(state.person(id));
        }
        g.setMembers(members);
        g.setMemberIds(new LinkedHashSet<>(chat.members));
        g.setTotalMembers(chat.members.size());
        g.setPersonal(chat.name == null && chat.members.size() == 2);
        g.setLastActive(chat.lastActive);
        g.setPhotoUrl(chat.photo != null ? server.address() + "/chatPictures/" + chat.id + "?v=" + chat.photoVersion : null);
        if (!chat.events.isEmpty()) {
            g.setLastEvent(chat.events.get(chat.events.size() - 1));
        }
        Map<Long, Date> mine = muted.get(caller());
        g.setMuted(mine != null ? mine.get(chat.id) : null);
        return g;
    }

    /** A message written to the chat by the given member, as another device of theirs would post it. */
    public synchronized GroupEventInfo postAs(Chat chat, String accountId, String message) {
        return addEvent(chat, accountId, GroupEventType.message, message, null);
    }

    GroupEventInfo addEvent(Chat chat, GroupEventType type, String message, Map<String, String> metadata) {
        return addEvent(chat, caller(), type, message, metadata);
    }

    GroupEventInfo addEvent(Chat chat, String accountId, GroupEventType type, String message, Map<String, String> metadata) {
        GroupEventInfo e = new GroupEventInfo();
        e.setEventId(nextEventId++);
        e.setGroupId(chat.id);
        e.setType(type);
        e.setMessage(message);
        e.setAccountId(accountId);
        e.setAccount(state.person(accountId));
        e.setDate(new Date());
        // Events always carry their metadata map, empty when the sender gave none.
        e.setMetadata(metadata != null ? metadata : new HashMap<String, String>());
        chat.events.add(e);
        chat.lastActive = e.getDate();
        return e;
    }

    public synchronized GroupProfile createGroupWithMetadata(Set<String> accounts, Set<FileId> files, Map<String, String> metadata) {
        Chat chat = addChat(caller(), null, accounts.toArray(new String[0]));
        addEvent(chat, GroupEventType.groupCreated, null, metadata);
        if (files != null) {
            for (FileId file : files) {
                this.files.shareToGroup(file, chat.id, "read");
            }
        }
        return profile(chat);
    }

    /** The caller's chat with that one person (no name, the two of them), made with the files when there is none. */
    public synchronized GroupProfile findOrCreatePersonalGroupWithMetadata(String account, Set<FileId> files, Map<String, String> metadata) {
        for (Chat chat : chats.values()) {
            if (chat.name == null && chat.members.size() == 2 && chat.members.contains(caller()) && chat.members.contains(account)) {
                return files == null || files.isEmpty() ? profile(chat) : groupAddFilesWithMetadata(chat.id, files, metadata, true);
            }
        }
        return createGroupWithMetadata(Collections.singleton(account), files, metadata);
    }

    /** People added to the chat by a member; the files already in it are shared with them through the chat. */
    public synchronized GroupProfile groupAddAccounts(Long groupId, Set<String> accounts, boolean notify) {
        Chat chat = memberChat(groupId);
        chat.members.addAll(accounts);
        addEvent(chat, GroupEventType.accountsAdded, null, null);
        return profile(chat);
    }

    /** The group's new name (the command the app's renameGroup sends). */
    public synchronized GroupProfile saveGroupPicture(Long groupId, String name, String accept) {
        Chat chat = memberChat(groupId);
        chat.name = name;
        addEvent(chat, GroupEventType.nameEdit, null, null).setPayload(Collections.<String, Object>singletonMap("newName", name));
        return profile(chat);
    }

    /** The group's photo (uploadGroupPhoto: the picture as Base64 text). */
    public synchronized GroupProfile uploadGroupPhoto(Long groupId, String picture, String contentType) {
        Chat chat = memberChat(groupId);
        try {
            chat.photo = Base64.getMimeDecoder().decode(picture);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ApiException(ApiErrorCode.errorParamParsing, e);
        }
        return pictureEdit(chat, false);
    }

    /** The group's photo removed (removeGroupPhoto). */
    public synchronized GroupProfile removeGroupPhoto(Long groupId) {
        Chat chat = memberChat(groupId);
        chat.photo = null;
        return pictureEdit(chat, true);
    }

    /** A new address for the chat's photo, and the pictureEdit event that says whether it was removed. */
    GroupProfile pictureEdit(Chat chat, boolean removed) {
        chat.photoVersion++;
        addEvent(chat, GroupEventType.pictureEdit, null, null).setPayload(Collections.<String, Object>singletonMap("removed", String.valueOf(removed)));
        return profile(chat);
    }

    /** The photo of the chat with that id (the "/chatPictures/" address), or null. */
    public synchronized byte[] photo(long chatId) {
        Chat chat = chats.get(chatId);
        return chat != null ? chat.photo : null;
    }

    /**
     * Files added to a chat as one new event, each shared with the chat for reading. One still
     * uploading (its pending id names no file yet) is listed by that id and its upload's name with the status
     * uploading, until its commit (fileStored) or its cancel (groupCancelUpload).
     */
    public synchronized GroupProfile groupAddFilesWithMetadata(Long groupId, Set<FileId> files, Map<String, String> metadata, boolean notify) {
        Chat chat = memberChat(groupId);
        List<GroupEventInfo.GroupFileInfo> added = new ArrayList<>();
        if (files != null) {
            for (FileId file : files) {
                this.files.shareToGroup(file, chat.id, "read");
                GroupEventInfo.GroupFileInfo info;
                if (this.files.exists(file)) {
                    info = new GroupEventInfo.GroupFileInfo(this.files.fileResult(file), "read");
                } else {
                    FileResult r = new FileResult();
                    r.setAccount(file.getAccount());
                    r.setKey(file.getKey());
                    r.setName(this.files.pendingName(file));
                    info = new GroupEventInfo.GroupFileInfo(r, "read");
                    info.setStatus(StreamStatus.uploading);
                }
                added.add(info);
            }
        }
        addEvent(chat, GroupEventType.filesAdded, null, metadata).setFiles(added);
        return profile(chat);
    }

    /** Files taken out of the chat by their owner: no longer shared with it (access none, also in the events that added them), and a filesRemoved event. */
    public synchronized GroupProfile groupRemoveFiles(Long groupId, Set<FileId> files, boolean notify) {
        Chat chat = memberChat(groupId);
        for (FileId file : files) {
            this.files.shareToGroup(file, chat.id, "none");
            for (GroupEventInfo e : chat.events)
                for (GroupEventInfo.GroupFileInfo f : e.getFiles() != null ? e.getFiles() : Collections.<GroupEventInfo.GroupFileInfo>emptyList())
                    if (file.getAccount().equals(f.getFile().getAccount()) && file.getKey().equals(f.getFile().getKey()))
                        f.setAccess("none");
        }
        addEvent(chat, GroupEventType.filesRemoved, null, null);
        return profile(chat);
    }

    public synchronized GroupProfile groupMessageWithMetadata(Long groupId, String message, Map<String, String> metadata, boolean notify) {
        Chat chat = memberChat(groupId);
        addEvent(chat, GroupEventType.message, message, metadata);
        return profile(chat);
    }

    /** A file uploading into chats is stored: their events list it as it is now, no longer uploading. */
    public synchronized void fileStored(FileResult stored) {
        for (Chat chat : chats.values()) {
            for (GroupEventInfo e : chat.events) {
                for (GroupEventInfo.GroupFileInfo f : e.getFiles() != null ? e.getFiles() : Collections.<GroupEventInfo.GroupFileInfo>emptyList()) {
                    if (f.getStatus() == StreamStatus.uploading && stored.getAccount().equals(f.getFile().getAccount())
                            && stored.getKey().equals(f.getFile().getKey())) {
                        f.setFile(stored);
                        f.setStatus(null);
                    }
                }
            }
        }
    }

    /**
     * The caller's upload into the chat is canceled: its event (uploadId, the id the add answered)
     * leaves the chat, and the streams of its files still uploading are dropped.
     */
    public synchronized Void groupCancelUpload(Long groupId, Long uploadId) {
        Chat chat = memberChat(groupId);
        for (GroupEventInfo e : chat.events) {
            if (uploadId != null && e.getEventId() == uploadId && caller().equals(e.getAccountId()) && e.getFiles() != null) {
                for (GroupEventInfo.GroupFileInfo f : e.getFiles()) {
                    if (f.getStatus() == StreamStatus.uploading) {
                        files.streamUpdateStatus(new FileId(f.getFile().getAccount(), f.getFile().getKey()), StreamStatus.canceled);
                    }
                }
                chat.events.remove(e);
                return null;
            }
        }
        throw new ApiException(ApiErrorCode.faeEntryNotFound, "no upload " + uploadId);
    }

    public synchronized GroupProfile getGroup(long groupId) {
        return profile(memberChat(groupId));
    }

    /** Whether the account is among the chat's members. */
    public synchronized boolean isMember(long groupId, String account) {
        Chat chat = chats.get(groupId);
        return chat != null && chat.members.contains(account);
    }

    /** The chat as the caller sees it, or null when it was deleted. */
    public synchronized GroupProfile profileOf(long groupId) {
        Chat chat = chats.get(groupId);
        return chat != null ? profile(chat) : null;
    }

    public synchronized PaginatedResults<GroupEventInfo> listEvents(Long groupId, ListEventsFilter filter, ListOptions options) {
        List<GroupEventInfo> newestFirst = new ArrayList<>(memberChat(groupId).events);
        Collections.reverse(newestFirst);
        return new PaginatedResults<>(null, newestFirst);
    }

    public synchronized PaginatedResults<GroupProfile> listGroups(ListOptions options) {
        List<GroupProfile> mine = new ArrayList<>();
        for (Chat chat : chats.values()) {
            if (chat.members.contains(caller())) {
                mine.add(profile(chat));
            }
        }
        return new PaginatedResults<>(null, mine);
    }

    /**
     * The caller's chats whose name (an unnamed chat: another member's name) holds the query in any case, or that
     * hold files whose names do and that were not taken out of it (access none): each chat, then those files.
     */
    public synchronized PaginatedResults<GroupSearchResult> searchGroups(String query, ListOptions options) {
        String q = query.toLowerCase(Locale.ROOT);
        List<GroupSearchResult> found = new ArrayList<>();
        for (Chat chat : chats.values()) {
            if (!chat.members.contains(caller())) continue;
            boolean named = chat.name != null && chat.name.toLowerCase(Locale.ROOT).contains(q);
            for (String member : chat.members) {
                String name = state.person(member).getName();
                named |= chat.name == null && !member.equals(caller()) && name != null && name.toLowerCase(Locale.ROOT).contains(q);
            }
            List<GroupSearchResult> files = new ArrayList<>();
            for (GroupEventInfo e : chat.events) {
                for (GroupEventInfo.GroupFileInfo f : e.getFiles() != null ? e.getFiles() : Collections.<GroupEventInfo.GroupFileInfo>emptyList()) {
                    if (!"none".equals(f.getAccess()) && f.getFile().getName() != null && f.getFile().getName().toLowerCase(Locale.ROOT).contains(q))
                        files.add(new GroupSearchResult(chat.id, new GroupFileOrMember(f.getFile(), e.getDate(), e.getAccount())));
                }
            }
            if (named || !files.isEmpty()) {
                found.add(new GroupSearchResult(chat.id, profile(chat)));
                found.addAll(files);
            }
        }
        return new PaginatedResults<>(null, found);
    }

    public synchronized GroupProfile leaveGroup(Long groupId) {
        Chat chat = memberChat(groupId);
        GroupProfile before = profile(chat);
        chat.members.remove(caller());
        return before;
    }

    public synchronized Void deleteGroup(Long groupId) {
        chats.remove(memberChat(groupId).id);
        return null;
    }

    public synchronized GroupProfile muteGroup(Long groupId, boolean mute) {
        Chat chat = memberChat(groupId);
        Map<Long, Date> mine = muted.computeIfAbsent(caller(), k -> new LinkedHashMap<>());
        if (mute) {
            mine.put(chat.id, new Date());
        } else {
            mine.remove(chat.id);
        }
        return profile(chat);
    }

    /** Accepts a chat that someone unknown added the caller to, and mutes it. */
    public synchronized GroupProfile acceptAndMuteUnknownGroup(Long groupId) {
        return muteGroup(groupId, true);
    }

    public synchronized Void block(String account, boolean isBlocked) {
        Map<String, Date> mine = blocked.computeIfAbsent(caller(), k -> new LinkedHashMap<>());
        if (isBlocked) {
            mine.put(account, new Date());
        } else {
            mine.remove(account);
        }
        return null;
    }

    public synchronized PaginatedResults<BlockedProfile> listBlocked(ListOptions options) {
        List<BlockedProfile> out = new ArrayList<>();
        Map<String, Date> mine = blocked.get(caller());
        if (mine != null) {
            for (Map.Entry<String, Date> e : mine.entrySet()) {
                BlockedProfile b = new BlockedProfile();
                b.setProfile(state.person(e.getKey()));
                b.setBlocked(e.getValue());
                out.add(b);
            }
        }
        return new PaginatedResults<>(null, out);
    }

    public synchronized GroupsConfiguration loadGroupsConfiguration(ListOptions options) {
        List<GroupsConfiguration.ItemMuted> mutedItems = new ArrayList<>();
        Map<Long, Date> mutedChats = muted.get(caller());
        if (mutedChats != null) {
            for (Map.Entry<Long, Date> e : mutedChats.entrySet()) {
                mutedItems.add(new GroupsConfiguration.ItemMuted(e.getKey(), e.getValue()));
            }
        }
        List<GroupsConfiguration.ItemBlocked> blockedItems = new ArrayList<>();
        Map<String, Date> blockedAccounts = blocked.get(caller());
        if (blockedAccounts != null) {
            for (Map.Entry<String, Date> e : blockedAccounts.entrySet()) {
                blockedItems.add(new GroupsConfiguration.ItemBlocked(e.getKey(), e.getValue()));
            }
        }
        return new GroupsConfiguration(mutedItems, blockedItems, null);
    }
}
