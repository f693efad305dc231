/*
 * Server search for chats matching the query. It first posts whatever the cache holds for that
 * query, then fetches one page of up to 30 search results. Each group result becomes a ChatsEntry,
 * and each file event is attached as a message item to its group's entry, but only if that group
 * appeared earlier on the same page. While the task runs, the fragment's context bar is shown for
 * a non-empty query, and it is hidden after the task completes.
 */
package app.chats;

import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;
import com.fenlerel.office.chat.MessageItem;

import app.core2.BaseApplication;
import app.connect.api.ApiCall;
import groups.GroupService;
import app.accounts.files.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class ChatsSearchTask extends ChatsLoadTask {
    public ChatsSearchTask(ChatsLoadParams params, ChatsLoader loader) {
        super(params, loader);
    }

    @Override
    public void onPreExecute() {
        // An empty query hides the context bar instead of showing it.
        boolean searching = !TextUtils.isEmpty(params.query);
        loader.fragment.setContextBarVisible(searching);
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();
        loader.fragment.setContextBarVisible(false);
    }

    @Nullable
    @Override
    public ChatsResult loadChats() {

        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null) {
            return null;
        }


        // Show the cached results first, while the search runs
        ChatsResult formerResult = loader.buildResult(params);
        // When nothing is cached for the query, nothing is posted before the server result.
        if (formerResult.allEntries != null) {
            loader.postResult(formerResult, true);
        }

        PaginatedResults<GroupSearchResult> foundGroups;

        ListOptions listOptions = new ListOptions(null, 30);
        List<FileEntry> groupProfiles = new ArrayList<>();

        // Any exception from this call propagates to ChatsLoadTask.doInBackground, which turns it
        // into an error result.
        foundGroups = (PaginatedResults<GroupSearchResult>) ((ApiCall) groupService.searchGroups2(params.query, listOptions)).getResult();

        List groups = foundGroups.getItems();
        LongSparseArray<ChatsEntry> map = new LongSparseArray<>();
        // A running counter that gives each message item a distinct id within this search,
        // starting at 0.
        long id = 0;
        for (GroupSearchResult searchResult : (List<GroupSearchResult>) groups) {
            // Each result is either a group or an event. An event is kept only if its group result
            // came earlier, because an event whose group is not yet in the map is dropped.
            if (searchResult.getGroup() != null) {
                ChatsEntry entry = new ChatsEntry(searchResult.getGroup());
                map.put(searchResult.getGroup().getId(), entry);
                groupProfiles.add(entry);
            } else {
                GroupFileOrMember event = searchResult.getEvent();
                if (event != null) {
                    ChatsEntry entry = map.get(searchResult.getGroupId());
                    if (entry != null) {
                        FileInfo fileInfo = event.getFile();
                        if (fileInfo != null) {
                            // Only file events become items. Each is named after the file, timed
                            // by the event date and typed filesAdded.
                            MessageItem item = new MessageItem(fileInfo.getName(), event.getDate().getTime(), event.getAddedBy(), id++, fileInfo, false, GroupEventType.filesAdded);

                            entry.addSearchResult(item);
                        }
                    }
                }
            }
        }
        listOptions.setCursor(foundGroups.getNextCursor());

        // Only group entries are returned; event results show up through the entry of their group.
        return new ChatsResult(groupProfiles, false);
    }
}
