/*
 * Removes the first message item whose event id matches the given GroupEventInfo from the
 * fragment's adapter, then refreshes the list. The scan and the removal happen under the adapter's
 * lock.
 */
package app.chat;

import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

public final class RemoveEventTask implements Runnable
{
    public final MessagesListFragment fragment;
    public final GroupEventInfo info;

    public RemoveEventTask(MessagesListFragment fragment, GroupEventInfo info)
    {
        this.fragment = fragment;
        this.info = info;
    }

    @Override public final void run()
    {
        final MessagesListFragment fragment = this.fragment;

        final MessagesAdapter adapter = fragment.adapter;
        long eventId = info.getEventId();
        synchronized (adapter)
        {
            int index = 0;
            for (MessageItem item : adapter.items)
            {
                if (item.getEventId() == eventId)
                    break;
                index++;
            }
            // With no match the index ends at the list size, e.g. 5 items give index 5, and
            // nothing is removed or refreshed.
            if (index < adapter.items.size())
            {
                adapter.items.remove(index);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
