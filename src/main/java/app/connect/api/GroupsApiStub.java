/*
 * Implements GroupService on a BaseApi backed by a new DefaultConnectSession, with almost every
 * operation returning null instead of a ResultHolder. getTotalAccountsInDatastore is the only
 * method that makes a call: it creates the Contacts service from the session and returns the
 * result passed through the inherited wrap. Callers of any other method, including the two photo
 * methods outside the interface, get null rather than an empty or failed holder, so they must
 * handle null.
 */
package app.connect.api;

import connect.login.DefaultConnectSession;
import app.login.ResultHolder;
import groups.GroupService;

import com.fenlerel.connect.common.api.Contacts;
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

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class GroupsApiStub extends BaseApi implements GroupService {
    /**
     * Each instance passes its own newly constructed DefaultConnectSession to BaseApi.
     */
    public GroupsApiStub() {
        super(new DefaultConnectSession());
    }

    @Override
    public ResultHolder<GroupProfile> acceptAndMuteUnknownGroup(Long id) {
        // Returns null for every id, null included; no group is accepted or muted.
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> acceptUnknownGroup(Long id) {
        return null;
    }

    @Override
    public ResultHolder<Map<String, GroupEventInfo>> checkAndGetEvents(Long groupId, Set<String> references) {
        // The groupId and references arguments are ignored, so no event map is produced for any
        // input.
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> createGroupWithMetadata(Set<String> accounts, Set<FileId> files, Map<String, String> metadata) {
        // Returns null whatever accounts, files or metadata are passed, empty sets included; no
        // group is created.
        return null;
    }

    @Override
    public ResultHolder<Void> deleteGroup(Long id) {
        // Deleting returns null, not a ResultHolder<Void>, so a caller cannot tell success from
        // failure through this class.
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> findOrCreatePersonalGroupWithMetadata(String account, Set<FileId> files, Map<String, String> metadata) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> getGroup(long id) {
        // Takes a primitive long, unlike most methods here, but returns null just the same.
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> groupAddAccounts(Long id, Set<String> accounts, boolean notify) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> groupAddFilesWithMetadata(Long id, Set<FileId> files, Map<String, String> metadata, boolean appendToGroup) {
        // The appendToGroup flag has no effect because nothing is sent.
        return null;
    }

    @Override
    public ResultHolder<Void> groupCancelUpload(Long groupId, Long uploadId) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> groupMarkEventsRemoved(Long id, Set<Long> events) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> groupRemoveFiles(Long id, Set<FileId> files, boolean removeOriginal) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> joinGroup(Long id) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> leaveGroup(Long id) {
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<BlockedProfile>> listBlocked(ListOptions options) {
        // All list and paging methods ignore ListOptions and return null, not an empty
        // PaginatedResults.
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<GroupEventInfo>> listEvents(Long groupId, ListEventsFilter filter, ListOptions options) {
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<GroupProfile>> listGroups(ListOptions options) {
        return null;
    }

    @Override
    public ResultHolder<GroupsConfiguration> loadGroupsConfiguration(ListOptions options) {
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<AccountProfile>> loadUpdatedContacts(Date since, ListOptions options) {
        // The since date is ignored; no updated contacts are loaded for any date.
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<GroupProfile>> loadUpdatedGroups(Date since, boolean includeAll, ListOptions options) {
        return null;
    }

    @Override
    public ResultHolder<Void> markSeen(Long groupId) {
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<GroupSearchResult>> searchGroups2(String query, ListOptions options) {
        // Search methods return null for any query, including an empty one.
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<GroupFileOrMember>> searchGroupEvents(Long groupId, String query, ListOptions options) {
        return null;
    }

    @Override
    public ResultHolder<PaginatedResults<ContactSearchResult>> searchWithNativesQuick(String query, Boolean devicesLoaded, ListOptions options) {
        return null;
    }

    @Override
    public ResultHolder<Void> setBlockedState(String email, boolean blocked) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> setGroupDescription(Long id, String description) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> setGroupNotifications(Long id, boolean notificationsEnabled) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> renameGroup(Long id, String name, String searchableContactName) {
        return null;
    }

    @Override
    public ResultHolder<GroupProfile> updateGroup(Long id, String description, Map<String, String> metadata, boolean skipXRocket) {
        return null;
    }

    @Override
    public ResultHolder<Integer> totalUnreadGroups() {
        // Returns null rather than a zero count.
        return null;
    }

    @Override
    public ResultHolder<Integer> getTotalAccountsInDatastore() {
        // Gets the Contacts service from this.service.session, calls getTotalAccountsInDatastore
        // on it, and returns whatever wrap builds from that result.
        return this.wrap(this.service.session.createService(Contacts.class).getTotalAccountsInDatastore());
    }

    public ResultHolder<GroupProfile> uploadGroupPhoto(long groupId, String picture, String contentType) {
        // Not part of GroupService; returns null for every groupId, picture and contentType.
        return null;
    }

    public ResultHolder<GroupProfile> removeGroupPhoto(long groupId) {
        // Also outside GroupService, and returns null for every groupId.
        return null;
    }
}
