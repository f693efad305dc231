/*
 * Declares group and contact operations: creating, renaming, joining, leaving and deleting groups,
 * managing group files and events, visibility, contact search and sync, and blocked profiles.
 * Every method returns an AsyncValue, and each list query takes ListOptions and yields
 * PaginatedResults. Group ids are Long in most methods, a primitive long in getGroup2 and a String
 * in setGroupVisibility.
 */
package com.fenlerel.login.groups;

import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.ContactSyncAction;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.login.AsyncValue;

import java.util.List;
import java.util.Set;

public interface GroupsApi {
    /**
     * Takes the files as a Set, so the same FileId cannot be passed twice in one call.
     */
    AsyncValue<GroupProfile> addGroupFiles(Long groupId, Set<FileId> files);

    AsyncValue<GroupProfile> renameGroup(Long groupId, String newName);

    AsyncValue<GroupProfile> removeGroupFiles(Long groupId, Set<FileId> files);

    AsyncValue<Void> deleteGroup2(Long groupId);

    AsyncValue<PaginatedResults<GroupSearchResult>> searchGroups2(String query, ListOptions options);

    AsyncValue<GroupProfile> createGroup2(String name, Set<FileId> files);

    AsyncValue<GroupProfile> joinGroup(Long id);

    AsyncValue<PaginatedResults<GroupProfile>> getGroups(ListOptions listOptions);

    AsyncValue<Void> leaveGroup2(Long id);

    /**
     * Builds the group from contact identifiers given as strings instead of from an existing group
     * id.
     */
    AsyncValue<GroupProfile> createGroupFromContacts(Set<String> members, Set<FileId> files);

    AsyncValue<Void> setGroupVisibility(String groupId2, boolean secret);

    /**
     * Because the id is a primitive long, a null id cannot be passed here, unlike the Long ids
     * elsewhere.
     */
    AsyncValue<GroupProfile> getGroup2(long groupId);

    AsyncValue<Integer> getGroupsCount();

    /**
     * The folder is identified by a String rather than a FileId.
     */
    AsyncValue<PaginatedResults<GroupFileOrMember>> getGroupFiles(Long groupId, String folderId, ListOptions options);

    AsyncValue<Void> syncContacts(List<ContactSyncAction> list);

    AsyncValue<PaginatedResults<GroupEventInfo>> getGroupEvents(Long groupId, ListEventsFilter filter, ListOptions options);

    /**
     * considerPhones is a boxed Boolean, so callers may pass null as well as true or false.
     */
    AsyncValue<PaginatedResults<ContactSearchResult>> searchContacts(String query, Boolean considerPhones, ListOptions options);

    AsyncValue<Integer> getBlockedCount();

    AsyncValue<PaginatedResults<BlockedProfile>> getBlockedProfiles(ListOptions options);
}
