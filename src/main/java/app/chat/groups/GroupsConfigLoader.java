/*
 * Fetches group settings from the server page by page and collects muted chat ids and blocked
 * account ids into the manager's pending sets. It then commits them into the local caches. The
 * manager's lock is held for the whole load, so synchronized manager methods such as
 * updateBlockedUsers wait until it ends. The unsynchronized updateMutedChats can still run during
 * the load, and while syncing is true it mirrors local changes into the pending mute set. Nothing
 * runs when the login service has no group service.
 */
package app.chat.groups;

import android.util.Log;

import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiException;

import groups.GroupService;
import app.connect.api.ApiCall;
import app.core2.BaseApplication;

public final class GroupsConfigLoader implements Runnable {

    public final GroupsConfigurationManager manager;

    @Override // java.lang.Runnable
    public final void run() {
        final GroupsConfigurationManager manager = this.manager;
        synchronized (manager) {
            GroupService groupService = BaseApplication.getLoginService().getGroupService();
            if (groupService != null) {
                try {
                    // Both pending sets are reset here, so ids left by an earlier failed load
                    // are never committed.
                    manager.mutedChatIds.clear();
                    manager.blockedUserIds.clear();
                    manager.syncing = true;
                    String cursor = null;
                    // The configuration comes in pages; keep loading while the server returns a cursor
                    do {
                        // Each request asks for up to 60 items after the given cursor. The first
                        // request passes a null cursor.
                        GroupsConfiguration configuration = (GroupsConfiguration) ((ApiCall) groupService.loadGroupsConfiguration(new ListOptions(cursor, 60))).execute();
                        cursor = configuration.getCursor();
                        for (GroupsConfiguration.ItemMuted itemMuted : configuration.getMuted()) {
                            // An entry counts as muted only when its muted field is non-null.
                            // Chats left out of the synced set are unmuted locally by the commit.
                            if (itemMuted.getMuted() != null) {
                                manager.mutedChatIds.add(itemMuted.getGroupId());
                            }
                        }
                        for (GroupsConfiguration.ItemBlocked itemBlocked : configuration.getBlocked()) {
                            if (itemBlocked.getBlocked() != null) {
                                manager.blockedUserIds.add(itemBlocked.getAccountId());
                            }
                        }
                    } while (cursor != null);
                    // Both commits run only after every page has loaded. An ApiException on any
                    // page skips both, and the pending sets stay filled until the next load clears
                    // them.
                    manager.commitMutedChats();
                    manager.commitBlockedUsers();
                } catch (ApiException e) {
                    Log.e("GroupsConfigurationMan", "Error in fetching data");
                }
                manager.syncing = false;
            }
        }
    }

    public GroupsConfigLoader(GroupsConfigurationManager manager) {
        this.manager = manager;
    }
}
