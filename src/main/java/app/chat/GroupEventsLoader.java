/*
 * Loads one page of up to 20 items for a group. With no search query it loads chat events. With a
 * query it loads matching files and presents them as file-added messages. A null starting cursor
 * means a first-page load. Such a load honours minDate and records the first event's date back
 * into this.minDate. When there is also no date bound, the events are saved into the local
 * Conversation under a per-group lock shared through ChatMessages.busyChatIds, and pending
 * messages are reconciled. The result carries the next cursor, the last event id and whether
 * anything was found.
 */
package app.chat;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import app.chat.pending.ChatMessages;
import app.connect.api.ApiCall;
import app.core2.BaseApplication;
import app.login.ResultHolder;
import groups.GroupService;

import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.Conversation;
import com.fenlerel.office.chat.MessageItem;

import java.util.ArrayList;
import java.util.Date;

public class GroupEventsLoader extends AsyncTaskLoader<MessagesResult> {
    /**
     * Cursor of the page to load; null means the first page, and onReset clears it.
     */
    public String cursor = null;
    /**
     * Lower date bound for first-page loads; overwritten with the date of the first event
     * received.
     */
    public Date minDate = null;
    public long groupId;
    /**
     * Set to the id of the first event on each event page; search results number their items
     * upward from it.
     */
    public long lastEventId;
    public String searchQuery;
    /**
     * Copied unchanged into every non-error result.
     */
    public final boolean hasMore;

    public GroupEventsLoader(long groupId, long lastEventId, boolean hasMore, Date minDate, String query, String cursor) {
        super(BaseApplication.get());
        this.groupId = groupId;
        this.hasMore = hasMore;
        this.minDate = minDate;
        this.cursor = cursor;
        this.searchQuery = query;
        this.lastEventId = lastEventId;
    }

    @Nullable
    @Override
    public MessagesResult loadInBackground() {
        ArrayList<MessageItem> messages = new ArrayList<>();
        String cursor = this.cursor;
        // removeSystem is true only for a first-page load. It enables the date bound and the
        // recording of the first event's date.
        boolean removeSystem = (cursor == null);
        // Paged loads drop the date bound, so later pages depend only on the cursor.
        Date minDate = removeSystem ? this.minDate : null;

        GroupService service = BaseApplication.getLoginService().getGroupService();
        ListOptions listOptions = new ListOptions(cursor, 20);

        // Without a service, the result reports no items and keeps the original cursor.
        if (service == null) {
            return new MessagesResult(false, null, hasMore, cursor, 0, messages);
        }
        Date prevMinDate = null;
        if (TextUtils.isEmpty(searchQuery)) {
            ListEventsFilter filter = new ListEventsFilter();
            if (minDate != null) {
                // The bumped value also stays in the local minDate: a bound of 1000 ms is sent as
                // 1001 ms.
                minDate = new Date(minDate.getTime() + 1L); // increase with 1 ms
                filter.setMin(minDate);
            }
            ResultHolder<PaginatedResults<GroupEventInfo>> eventsRaw = service.listEvents(groupId, filter, listOptions);
            PaginatedResults<GroupEventInfo> events = null;
            if (eventsRaw != null) {
                try {
                    // A null holder leaves events null, which yields an empty result with the
                    // original cursor. API failures come back as an error result instead of being
                    // thrown.
                    events = (PaginatedResults<GroupEventInfo>) ((ApiCall) eventsRaw).execute();
                } catch (ApiException ex) {
                    return new MessagesResult(ex);
                }
            }

            if (events != null) {
                for (GroupEventInfo e : events.getItems()) {
                    if (removeSystem) {
                        // Only the first event's date is kept. It becomes the result's lastDate
                        // and this loader's minDate for the next load.
                        if (prevMinDate == null) {
                            prevMinDate = e.getDate();
                            this.minDate = prevMinDate;
                        }
                    }

                    GroupEventType type = e.getType();
                    // Removed-file and removed-event entries are dropped, and so is a
                    // group-created entry with no files; a group-created entry with files is kept.
                    boolean skip = (type == GroupEventType.filesRemoved) ||
                            (type == GroupEventType.eventRemoved) ||
                            (type == GroupEventType.groupCreated && (e.getFiles() == null || e.getFiles().isEmpty()));
                    if (!skip) {
                        messages.add(ChatHelper.toMessageItem(e));
                    }
                }
                if (!events.getItems().isEmpty()) {
                    // The id comes from the first item on the page before filtering, so a dropped
                    // event still sets it.
                    lastEventId = events.getItems().get(0).getEventId();
                }
                cursor = events.getNextCursor();
            }
            // Only an unbounded first-page load is written to local storage. The field this.cursor
            // is checked because the local cursor now holds the next page.
            if (this.cursor == null && minDate == null) {
                long id = groupId;
                // The set acts as a per-group lock: wait while another thread holds this group id,
                // then claim it. An interrupt is only printed, and waiting resumes.
                synchronized (ChatMessages.busyChatIds) {
                    while (ChatMessages.busyChatIds.contains(id)) {
                        try {
                            ChatMessages.busyChatIds.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ChatMessages.busyChatIds.add(id);
                }
                try {
                    Conversation conversation = Conversation.get(id);
                    conversation.addMessages(messages);
                    conversation.save();
                } finally {
                    synchronized (ChatMessages.busyChatIds) {
                        ChatMessages.busyChatIds.remove(id);
                        ChatMessages.busyChatIds.notifyAll();
                    }
                }
                // Runs after the lock is released, with the same message list that was just saved.
                ChatMessages.reconcilePending(groupId, messages, false);
            }
        } else {
            PaginatedResults<GroupFileOrMember> files = null;
            ResultHolder<PaginatedResults<GroupFileOrMember>> filesRaw =
                    service.searchGroupEvents(groupId, searchQuery, listOptions);
            if (filesRaw != null) {
                try {
                    files = (PaginatedResults<GroupFileOrMember>) ((ApiCall) filesRaw).execute();
                } catch (ApiException ex) {
                    return new MessagesResult(ex);
                }
            }

            if (files != null) {
                // event ids of found files continue from the last known one, without changing it
                long eventId = lastEventId;
                for (GroupFileOrMember file : files.getItems()) {
                    FileInfo info = file.getFile();
                    if (info != null) {
                        MessageItem.Builder builder = new MessageItem.Builder();
                        builder.name = info.getName();
                        builder.timestamp = file.getDate().getTime();
                        builder.addedBy = file.getAddedBy();
                        // Pre-increment: with lastEventId 50 and three files, the items get ids
                        // 51, 52 and 53.
                        builder.eventId = ++eventId;
                        builder.file = info;
                        builder.type = GroupEventType.filesAdded;
                        messages.add(builder.build());
                    }
                }
                cursor = files.getNextCursor();
            }
        }

        // hasItems counts messages after filtering. prevMinDate stays null for paged and search
        // loads.
        return new MessagesResult(messages.size() > 0, prevMinDate, hasMore, cursor, lastEventId, messages);
    }

    @Override
    public void onReset() {
        super.onReset();
        // Cancels any running load and clears the cursor and date bound, so the next start loads
        // from the first page with no bound.
        cancelLoad();
        cursor = null;
        minDate = null;
    }

    @Override
    public void onStartLoading() {
        // Each start forces a new load; onStopLoading cancels the current one.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }
}
