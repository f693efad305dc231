/*
 * Contract for group and contact operations: creating, renaming, joining, leaving and deleting
 * groups, adding or removing members and files, blocking accounts, and listing or searching
 * events, groups and contacts, along with unread counters. Every method returns a ResultHolder, so
 * results and failures reach callers the same way; methods typed ResultHolder<Void> carry no value
 * beyond that. Paged queries take ListOptions and return PaginatedResults.
 */
package groups;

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

import app.login.ResultHolder;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface GroupService {
    ResultHolder<GroupProfile> acceptAndMuteUnknownGroup(Long groupId);

    ResultHolder<GroupProfile> acceptUnknownGroup(Long groupId);

    ResultHolder<GroupProfile> updateGroup(Long groupId, String name, Map<String, String> metadata, boolean notifications);

    ResultHolder<Map<String, GroupEventInfo>> checkAndGetEvents(Long groupId, Set<String> accounts);

    /**
     * Accounts and files go in as Sets, so a duplicate account or file id is collapsed before the
     * call.
     */
    ResultHolder<GroupProfile> createGroupWithMetadata(Set<String> accounts, Set<FileId> files, Map<String, String> metadata);

    ResultHolder<GroupProfile> renameGroup(Long groupId, String name, String accept);

    ResultHolder<Void> deleteGroup(Long groupId);

    ResultHolder<GroupProfile> setGroupDescription(Long groupId, String description);

    ResultHolder<GroupProfile> setGroupNotifications(Long groupId, boolean unblock);

    ResultHolder<GroupProfile> findOrCreatePersonalGroupWithMetadata(String name, Set<FileId> files, Map<String, String> metadata);

    /**
     * Takes a primitive long, unlike the Long ids elsewhere, so a null Long passed in throws on
     * unboxing before the call.
     */
    ResultHolder<GroupProfile> getGroup(long groupId);

    ResultHolder<Integer> getTotalAccountsInDatastore();

    /**
     * Accounts are a Set here too, so each account is added at most once per call.
     */
    ResultHolder<GroupProfile> groupAddAccounts(Long groupId, Set<String> accounts, boolean notifications);

    ResultHolder<GroupProfile> groupAddFilesWithMetadata(Long groupId, Set<FileId> files, Map<String, String> metadata, boolean notifications);

    ResultHolder<Void> groupCancelUpload(Long groupId, Long uploadId);

    /**
     * Event ids also go in as a Set, so each id counts once.
     */
    ResultHolder<GroupProfile> groupMarkEventsRemoved(Long groupId, Set<Long> ids);

    ResultHolder<GroupProfile> groupRemoveFiles(Long groupId, Set<FileId> files, boolean notifications);

    ResultHolder<Void> setBlockedState(String account, boolean blocked);

    ResultHolder<PaginatedResults<GroupSearchResult>> searchGroups2(String searchText, ListOptions opts);

    ResultHolder<GroupProfile> joinGroup(Long groupId);

    ResultHolder<GroupProfile> leaveGroup(Long groupId);

    ResultHolder<PaginatedResults<BlockedProfile>> listBlocked(ListOptions opts);

    ResultHolder<PaginatedResults<GroupEventInfo>> listEvents(Long groupId, ListEventsFilter filter, ListOptions listOptions);

    ResultHolder<PaginatedResults<GroupProfile>> listGroups(ListOptions listOptions);

    ResultHolder<GroupsConfiguration> loadGroupsConfiguration(ListOptions opts);

    /**
     * Both loadUpdated methods take a Date starting point plus ListOptions for paging.
     */
    ResultHolder<PaginatedResults<AccountProfile>> loadUpdatedContacts(Date from, ListOptions opts);

    ResultHolder<PaginatedResults<GroupProfile>> loadUpdatedGroups(Date from, boolean o, ListOptions opts);

    ResultHolder<Void> markSeen(Long groupId);

    ResultHolder<PaginatedResults<GroupFileOrMember>> searchGroupEvents(Long groupId, String searchText, ListOptions opts);

    ResultHolder<PaginatedResults<ContactSearchResult>> searchWithNativesQuick(String searchText, Boolean filter, ListOptions opts);

    ResultHolder<Integer> totalUnreadGroups();
}
