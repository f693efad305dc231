/*
 * Implements the groups API for one user over the client's Groups and Contacts services. Each
 * method makes one service call and returns it through toCallback, so results arrive by a blocking
 * get or a callback load. Group operations go to Groups. Contact search, contact sync and the
 * count from getGroupsCount go to Contacts.
 */
package com.fenlerel.connect.client.common;

import connect.login.ConnectUser;
import com.fenlerel.connect.common.api.Contacts;
import com.fenlerel.connect.common.api.Groups;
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
import com.fenlerel.login.groups.GroupsApi;

import java.util.List;
import java.util.Set;

public final class GroupApi extends ConnectRequestBase implements GroupsApi {
    public GroupApi(ConnectUser connection) {
        super(connection);
    }

    /**
     * Both services are fetched from the client on each call.
     */
    private Contacts contactsService() {
        return connection.client.getApi(Contacts.class);
    }

    private Groups groupsService() {
        return connection.client.getApi(Groups.class);
    }

    @Override
    public final AsyncValue<Void> blockAccount(String accountId, boolean block) {
        // The same call both blocks and unblocks, chosen by the block flag.
        return toCallback(groupsService().block(accountId, block));
    }

    @Override
    public final AsyncValue<Integer> getGroupsCount() {
        // The count comes from the Contacts service's total-accounts call, not from Groups.
        return toCallback(contactsService().getTotalAccountsInDatastore());
    }

    @Override
    public final AsyncValue<GroupProfile> createGroup2(String name, Set<FileId> fileIds) {
        // Backed by findOrCreatePersonalGroup rather than createGroup, which
        // createGroupFromContacts uses.
        return toCallback(groupsService().findOrCreatePersonalGroup(name, fileIds));
    }

    @Override
    public final AsyncValue<GroupProfile> leaveGroup(Long groupEntityKey) {
        return toCallback(groupsService().leaveGroup(groupEntityKey));
    }

    @Override
    public final AsyncValue<GroupProfile> sendGroupMessage(Long groupEntityKey, String message) {
        // Passes true as the last argument, as addGroupFiles and removeGroupFiles also do.
        return toCallback(groupsService().groupMessage(groupEntityKey, message, true));
    }

    @Override
    public final AsyncValue<GroupProfile> getGroup2(long groupEntityKey) {
        // Takes a primitive long, while the other group methods take a boxed Long.
        return toCallback(groupsService().getGroup(groupEntityKey));
    }

    @Override
    public final AsyncValue<Void> markSeen(Long groupEntityKey) {
        return toCallback(groupsService().markSeen(groupEntityKey));
    }

    @Override
    public final AsyncValue<Void> deleteGroup(Long groupEntityKey) {
        return toCallback(groupsService().deleteGroup(groupEntityKey));
    }

    @Override
    public final AsyncValue<Integer> getTotalUnreadGroups() {
        return toCallback(groupsService().totalUnreadGroups());
    }

    @Override
    public final AsyncValue<PaginatedResults<ContactSearchResult>> searchContacts(String id,
            Boolean onlyContactsWithEmail, final ListOptions listOptions) {
        // The search string and email-only flag go to Contacts, and the paging comes from
        // listOptions.
        return toCallback(contactsService().search(id, onlyContactsWithEmail, listOptions));
    }

    @Override
    public final AsyncValue<PaginatedResults<GroupSearchResult>> searchGroups2(String filter,
            final ListOptions options) {
        return toCallback(groupsService().searchGroups(filter, options));
    }

    @Override
    public final AsyncValue<PaginatedResults<GroupEventInfo>> getGroupEvents(Long groupEntityKey,
                                                                         ListEventsFilter filter, ListOptions options) {
        // Lists events for one group through a ListEventsFilter, while searchGroupEvents below
        // matches a text filter and returns files or members.
        return toCallback(groupsService().listEvents(groupEntityKey, filter, options));
    }

    @Override
    public final AsyncValue<PaginatedResults<GroupProfile>> getGroups(ListOptions options) {
        return toCallback(groupsService().listGroups(options));
    }

    @Override
    public final AsyncValue<GroupProfile> addGroupFiles(Long groupEntityKey, Set<FileId> probableUris) {
        // Files to add and remove are passed as sets of ids.
        return toCallback(groupsService().groupAddFiles(groupEntityKey, probableUris, true));
    }

    @Override
    public final AsyncValue<GroupProfile> removeGroupFiles(Long groupEntityKey, Set<FileId> probableIds) {
        return toCallback(groupsService().groupRemoveFiles(groupEntityKey, probableIds, true));
    }

    @Override
    public final AsyncValue<PaginatedResults<GroupFileOrMember>> searchGroupEvents(Long id, String filter,
            ListOptions options) {
        return toCallback(groupsService().searchGroupEvents(id, filter, options));
    }

    @Override
    public final AsyncValue<Void> syncContacts(List<ContactSyncAction> updates) {
        // Sends the list of contact sync actions in a single call that returns no value.
        return toCallback(contactsService().sync(updates));
    }

    @Override
    public final AsyncValue<GroupProfile> createGroupFromContacts(Set<String> ids,
            Set<FileId> filesToShare2GroupUris) {
        // Creates a group from contact ids and the files to share, through Groups.createGroup.
        return toCallback(groupsService().createGroup(ids, filesToShare2GroupUris));
    }

    @Override
    public final AsyncValue<PaginatedResults<BlockedProfile>> getBlockedProfiles(ListOptions options) {
        // Blocked profiles are paged like the other list calls.
        return toCallback(groupsService().listBlocked(options));
    }

}
