/*
 * Fetches the complete group list from the server in pages of up to 100, following the next cursor
 * until it is null. Each group is wrapped in a ChatsEntry, and the task counts how many groups
 * have new events. A group whose entry throws while being built is skipped silently, so one bad
 * group does not fail the whole load.
 */
package app.chats;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;

import app.core2.BaseApplication;
import app.connect.api.ApiCall;
import groups.GroupService;
import app.accounts.files.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class GroupsListTask extends ChatsLoadTask {
    public GroupsListTask(ChatsLoadParams params, ChatsLoader loader) {
        super(params, loader);
    }

    @Nullable
    @Override
    public ChatsResult loadChats() {
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null) {
            return null;
        }

        List<FileEntry> list;
        PaginatedResults<GroupProfile> groups;
        ListOptions listOptions = new ListOptions(null, 100);

        list = new ArrayList<>();
        int unseen = 0;
        // The do-while loop makes the first request with a null cursor. For example, 230 groups
        // returned in pages of 100 take three calls, of 100, 100 and 30.
        do {
            groups = (PaginatedResults<GroupProfile>) ((ApiCall) groupService.listGroups(listOptions))
                    .getResult();

            for (GroupProfile item : groups.getItems()) {
                try {
                    // The count is taken before the entry is built, so a group whose ChatsEntry
                    // constructor throws is still counted even though it is not listed.
                    unseen += item.getNumNewEvents() > 0 ? 1 : 0;
                    list.add(new ChatsEntry(item));
                } catch (Exception ignored) {
                }
            }

            listOptions.setCursor(groups.getNextCursor());
        } while (listOptions.getCursor() != null);

        ChatsResult result = new ChatsResult(list, false);
        result.newEventCount = unseen;
        return result;
    }
}
