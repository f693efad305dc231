/*
 * Each method is a command on the groups path, with groups addressed by a Long id, accounts by
 * string and files by FileId. Listings answer PaginatedResults paged by ListOptions, while most
 * changing calls answer the GroupProfile as it stands afterwards. Several calls also send a notify
 * flag or a string metadata map with the change.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Chats (groups) of the signed-in account: members, messages with metadata, shared files, and the
 * account's mute/block settings. Each command is named as app.connect.api.GroupsApi calls it; the
 * comment says which groups.GroupService job it does.
 */
@Path("groups")
public interface Groups {
    /**
     * The two accept calls take the same group id and answer a GroupProfile; only the command name
     * differs.
     */
    @Command("acceptAndMuteUnknownGroup")
    GroupProfile acceptAndMuteUnknownGroup(@Param("groupId") Long groupId);

    @Command("acceptUnknownGroup")
    GroupProfile acceptUnknownGroup(@Param("groupId") Long groupId);

    /** updateGroup: posts a message (with metadata) to the group. */
    @Command("groupMessageWithMetadata")
    GroupProfile groupMessageWithMetadata(@Param("groupId") Long groupId, @Param("message") String message, @Param("metadata") Map<String, String> metadata, @Param("notify") boolean notify);

    /**
     * Sends a set of event id strings and reads back a map from string to GroupEventInfo.
     */
    @Command("checkAndGetEvents")
    Map<String, GroupEventInfo> checkAndGetEvents(@Param("groupId") Long groupId, @Param("eventIds") Set<String> eventIds);

    /**
     * Accounts and files go as sets, so duplicates are dropped before sending.
     */
    @Command("createGroupWithMetadata")
    GroupProfile createGroupWithMetadata(@Param("accounts") Set<String> accounts, @Param("files") Set<FileId> files, @Param("metadata") Map<String, String> metadata);

    /** renameGroup: names the group. */
    @Command("saveGroupPicture")
    GroupProfile saveGroupPicture(@Param("groupId") Long groupId, @Param("name") String name, @Param("accept") String accept);

    /**
     * Answers Void, so nothing is read back for the removed group.
     */
    @Command("deleteGroup")
    Void deleteGroup(@Param("groupId") Long groupId);

    /** setGroupDescription. */
    @Command("saveGroupName")
    GroupProfile saveGroupName(@Param("groupId") Long groupId, @Param("description") String description);

    /**
     * The same call turns muting on or off; the primitive boolean is always sent.
     */
    @Command("muteGroup")
    GroupProfile muteGroup(@Param("groupId") Long groupId, @Param("mute") boolean mute);

    /**
     * Takes a single account string, not a set, with the same files set and metadata map as
     * createGroupWithMetadata.
     */
    @Command("findOrCreatePersonalGroupWithMetadata")
    GroupProfile findOrCreatePersonalGroupWithMetadata(@Param("account") String account, @Param("files") Set<FileId> files, @Param("metadata") Map<String, String> metadata);

    /**
     * Takes a primitive long, unlike the boxed Long of the other group calls, so a null id cannot
     * be passed here.
     */
    @Command("getGroup")
    GroupProfile getGroup(@Param("groupId") long groupId);

    /**
     * notify is a primitive boolean, so every call states whether members are told.
     */
    @Command("groupAddAccounts")
    GroupProfile groupAddAccounts(@Param("groupId") Long groupId, @Param("accounts") Set<String> accounts, @Param("notify") boolean notify);

    /**
     * Same shape as groupAddAccounts but for files, with a metadata map added.
     */
    @Command("groupAddFilesWithMetadata")
    GroupProfile groupAddFilesWithMetadata(@Param("groupId") Long groupId, @Param("files") Set<FileId> files, @Param("metadata") Map<String, String> metadata, @Param("notify") boolean notify);

    /**
     * The upload id is its own Long, separate from file ids.
     */
    @Command("groupCancelUpload")
    Void groupCancelUpload(@Param("groupId") Long groupId, @Param("uploadId") Long uploadId);

    /**
     * Event ids here are Longs, while checkAndGetEvents uses strings.
     */
    @Command("groupMarkEventsRemoved")
    GroupProfile groupMarkEventsRemoved(@Param("groupId") Long groupId, @Param("ids") Set<Long> ids);

    /**
     * Removes by the same FileId set type the add call uses.
     */
    @Command("groupRemoveFiles")
    GroupProfile groupRemoveFiles(@Param("groupId") Long groupId, @Param("files") Set<FileId> files, @Param("notify") boolean notify);

    /**
     * One call both blocks and unblocks; the boolean picks which.
     */
    @Command("block")
    Void block(@Param("account") String account, @Param("blocked") boolean blocked);

    /**
     * Searches by query text, paged by the options.
     */
    @Command("searchGroups")
    PaginatedResults<GroupSearchResult> searchGroups(@Param("query") String query, @Param("options") ListOptions options);

    /** joinGroup: the account (re)joins the group. */
    @Command("removeGroupPicture")
    GroupProfile removeGroupPicture(@Param("groupId") Long groupId);

    /**
     * Answers the GroupProfile after leaving, not Void.
     */
    @Command("leaveGroup")
    GroupProfile leaveGroup(@Param("groupId") Long groupId);

    /**
     * Reads blocked accounts as BlockedProfile pages.
     */
    @Command("listBlocked")
    PaginatedResults<BlockedProfile> listBlocked(@Param("options") ListOptions options);

    /**
     * Narrows the group's events with a ListEventsFilter before paging.
     */
    @Command("listEvents")
    PaginatedResults<GroupEventInfo> listEvents(@Param("groupId") Long groupId, @Param("filter") ListEventsFilter filter, @Param("options") ListOptions options);

    @Command("listGroups")
    PaginatedResults<GroupProfile> listGroups(@Param("options") ListOptions options);

    /**
     * Answers one GroupsConfiguration, yet still takes ListOptions.
     */
    @Command("loadGroupsConfiguration")
    GroupsConfiguration loadGroupsConfiguration(@Param("options") ListOptions options);

    /**
     * includeHidden is a primitive boolean, so it is always sent along with the since Date.
     */
    @Command("loadUpdatedGroups")
    PaginatedResults<GroupProfile> loadUpdatedGroups(@Param("since") Date since, @Param("includeHidden") boolean includeHidden, @Param("options") ListOptions options);

    /**
     * Takes only the group id and answers Void.
     */
    @Command("markSeen")
    Void markSeen(@Param("groupId") Long groupId);

    /**
     * Matches query text within one group and answers members or files as GroupFileOrMember.
     */
    @Command("searchGroupEvents")
    PaginatedResults<GroupFileOrMember> searchGroupEvents(@Param("groupId") Long groupId, @Param("query") String query, @Param("options") ListOptions options);

    /**
     * Answers a boxed Integer, so a null answer is possible.
     */
    @Command("totalUnreadGroups")
    Integer totalUnreadGroups();

    /** uploadGroupPhoto: the picture as Base64 text. */
    @Command("uploadGroupPhoto")
    GroupProfile uploadGroupPhoto(@Param("groupId") Long groupId, @Param("picture") String picture, @Param("contentType") String contentType);

    /** removeGroupPhoto. */
    @Command("removeGroupPhoto")
    GroupProfile removeGroupPhoto(@Param("groupId") Long groupId);
}
