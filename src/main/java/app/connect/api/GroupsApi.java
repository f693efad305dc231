/*
 * Implements GroupService by turning each operation into a call on a Groups or Contacts service
 * created from the session, then passing its return value to wrap to get an ApiCall. The
 * ConnectUser given to the constructor serves as the session info, so every service and call comes
 * from its session. Several public names map to service methods with other names, so the method
 * each body calls, not the outer name, decides what is sent. searchWithNativesQuick alone builds
 * its ApiCall directly, with a different newVolleyCall argument.
 */
package app.connect.api;

import app.login.ResultHolder;
import com.fenlerel.connect.common.api.Contacts;
import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.ListOptions;
import connect.login.ConnectUser;
import groups.GroupService;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class GroupsApi extends BaseApi implements GroupService {
    public GroupsApi(ConnectUser connectUser) {
        // ConnectUser is accepted where BaseApi takes SessionInfo; its session feeds getGroups,
        // getContacts and wrap.
        super(connectUser);
    }

    @Override
    public ResultHolder<GroupProfile> acceptAndMuteUnknownGroup(Long groupId) {
        // acceptAndMuteUnknownGroup and acceptUnknownGroup differ only in which Groups method they
        // invoke.
        return wrap(getGroups().acceptAndMuteUnknownGroup(groupId));
    }

    @Override
    public ResultHolder<GroupProfile> acceptUnknownGroup(Long groupId) {
        return wrap(getGroups().acceptUnknownGroup(groupId));
    }

    @Override
    public ResultHolder<GroupProfile> updateGroup(Long groupId, String newName, Map<String, String> metadata, boolean notify) {
        // Sent through groupMessageWithMetadata with the new name, metadata and notify flag.
        return wrap(getGroups().groupMessageWithMetadata(groupId, newName, metadata, notify));
    }

    @Override
    public ResultHolder<Map<String, GroupEventInfo>> checkAndGetEvents(Long groupId, Set<String> eventIds) {
        return wrap(getGroups().checkAndGetEvents(groupId, eventIds));
    }

    @Override
    public ResultHolder<GroupProfile> createGroupWithMetadata(Set<String> accounts, Set<FileId> fileIds, Map<String, String> metadata) {
        return wrap(getGroups().createGroupWithMetadata(accounts, fileIds, metadata));
    }

    @Override
    public ResultHolder<GroupProfile> renameGroup(Long groupId, String pictureName, String newName) {
        // Sent as saveGroupPicture, with pictureName second and newName third, in the order that
        // method takes them.
        return wrap(getGroups().saveGroupPicture(groupId, pictureName, newName));
    }

    @Override
    public ResultHolder<Void> deleteGroup(Long groupId) {
        return wrap(getGroups().deleteGroup(groupId));
    }

    @Override
    public ResultHolder<GroupProfile> setGroupDescription(Long groupId, String description) {
        // The description is sent through saveGroupName.
        return wrap(getGroups().saveGroupName(groupId, description));
    }

    @Override
    public ResultHolder<GroupProfile> setGroupNotifications(Long groupId, boolean mute) {
        // mute is passed to muteGroup unchanged.
        return wrap(getGroups().muteGroup(groupId, mute));
    }

    @Override
    public ResultHolder<GroupProfile> findOrCreatePersonalGroupWithMetadata(String account, Set<FileId> fileIds, Map<String, String> metadata) {
        return wrap(getGroups().findOrCreatePersonalGroupWithMetadata(account, fileIds, metadata));
    }

    @Override
    public ResultHolder<GroupProfile> getGroup(long groupId) {
        return wrap(getGroups().getGroup(groupId));
    }

    @Override
    public ResultHolder<Integer> getTotalAccountsInDatastore() {
        // The account total comes from the Contacts service, not from Groups.
        return wrap(getContacts().getTotalAccountsInDatastore());
    }

    @Override
    public ResultHolder<GroupProfile> groupAddAccounts(Long groupId, Set<String> accounts, boolean groupAdd) {
        return wrap(getGroups().groupAddAccounts(groupId, accounts, groupAdd));
    }

    @Override
    public ResultHolder<GroupProfile> groupAddFilesWithMetadata(Long groupId, Set<FileId> fileIds, Map<String, String> metadata, boolean groupAdd) {
        return wrap(getGroups().groupAddFilesWithMetadata(groupId, fileIds, metadata, groupAdd));
    }

    @Override
    public ResultHolder<Void> groupCancelUpload(Long groupId, Long uploadId) {
        return wrap(getGroups().groupCancelUpload(groupId, uploadId));
    }

    @Override
    public ResultHolder<GroupProfile> groupMarkEventsRemoved(Long groupId, Set<Long> ids) {
        return wrap(getGroups().groupMarkEventsRemoved(groupId, ids));
    }

    @Override
    public ResultHolder<GroupProfile> groupRemoveFiles(Long groupId, Set<FileId> fileIds, boolean groupAdd) {
        return wrap(getGroups().groupRemoveFiles(groupId, fileIds, groupAdd));
    }

    @Override
    public ResultHolder<Void> setBlockedState(String account, boolean blocked) {
        // Both values of blocked go through the same Groups.block call.
        return wrap(getGroups().block(account, blocked));
    }

    @Override
    public ResultHolder<PaginatedResults<GroupSearchResult>> searchGroups2(String query, ListOptions options) {
        // Served by Groups.searchGroups with the query and options unchanged.
        return wrap(getGroups().searchGroups(query, options));
    }

    @Override
    public ResultHolder<GroupProfile> joinGroup(Long groupId) {

        // Sent as Groups.removeGroupPicture with only the group id.
        return wrap(getGroups().removeGroupPicture(groupId));
    }

    @Override
    public ResultHolder<GroupProfile> leaveGroup(Long groupId) {

        return wrap(getGroups().leaveGroup(groupId));
    }

    @Override
    public ResultHolder<PaginatedResults<BlockedProfile>> listBlocked(ListOptions listOptions) {
        return wrap(getGroups().listBlocked(listOptions));
    }

    @Override
    public ResultHolder<PaginatedResults<GroupEventInfo>> listEvents(Long groupId, ListEventsFilter listEventsFilter, ListOptions listOptions) {
        return wrap(getGroups().listEvents(groupId, listEventsFilter, listOptions));
    }

    @Override
    public ResultHolder<PaginatedResults<GroupProfile>> listGroups(ListOptions listOptions) {
        return wrap(getGroups().listGroups(listOptions));
    }

    @Override
    public ResultHolder<GroupsConfiguration> loadGroupsConfiguration(ListOptions listOptions) {
        return wrap(getGroups().loadGroupsConfiguration(listOptions));
    }

    @Override
    public ResultHolder<PaginatedResults<AccountProfile>> loadUpdatedContacts(Date contactsUpdateCheckPoint, ListOptions listOptions) {
        // The contacts checkpoint goes to the Contacts service, while loadUpdatedGroups sends its
        // own checkpoint to Groups.
        return wrap(getContacts().loadUpdatedContacts(contactsUpdateCheckPoint, listOptions));
    }

    @Override
    public ResultHolder<PaginatedResults<GroupProfile>> loadUpdatedGroups(Date groupsUpdateCheckPoint, boolean includeHidden, ListOptions listOptions) {
        return wrap(getGroups().loadUpdatedGroups(groupsUpdateCheckPoint, includeHidden, listOptions));
    }

    /**
     * Like getGroups, this creates a new Contacts service from the session on each call.
     */
    public Contacts getContacts() {
        return service.session.createService(Contacts.class);
    }

    @Override
    public ResultHolder<Void> markSeen(Long groupId) {
        return wrap(getGroups().markSeen(groupId));
    }

    /**
     * Creates a new Groups service on every call; nothing is cached between requests.
     */
    public Groups getGroups() {
        return service.session.createService(Groups.class);
    }

    @Override
    public ResultHolder<PaginatedResults<GroupFileOrMember>> searchGroupEvents(Long groupId, String query, ListOptions listOptions) {
        return wrap(getGroups().searchGroupEvents(groupId, query, listOptions));
    }

    @Override
    public ResultHolder<PaginatedResults<ContactSearchResult>> searchWithNativesQuick(String text, Boolean includeNatives, ListOptions listOptions) {
        // The Contacts call is made but its return value is not kept. The returned ApiCall comes
        // from a fresh newVolleyCall whose second argument is true, where wrap passes false. It is
        // built as a raw ApiCall, so its generic type is not checked here.
        getContacts().searchWithNativesQuick(text, includeNatives, listOptions);
        RemoteApi remoteApi = service.session;
        RemoteCall call = remoteApi.newVolleyCall(remoteApi.url, true);
        return new ApiCall(this, call);
    }

    @Override
    public ResultHolder<Integer> totalUnreadGroups() {
        return wrap(getGroups().totalUnreadGroups());
    }

    // The group picture as ProfilePhotoHelper changes it: Base64 text and its content type.
    public ResultHolder<GroupProfile> uploadGroupPhoto(long groupId, String picture, String contentType) {
        return wrap(getGroups().uploadGroupPhoto(groupId, picture, contentType));
    }

    /**
     * Removes the photo through Groups.removeGroupPhoto and wraps the result like the other typed
     * methods.
     */
    public ResultHolder<GroupProfile> removeGroupPhoto(long groupId) {
        return wrap(getGroups().removeGroupPhoto(groupId));
    }
}
