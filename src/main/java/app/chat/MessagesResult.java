/*
 * Result of a message load. The message list or error is held by ResultHolder, with flags and
 * paging state alongside it. The error constructor leaves the extra fields at their defaults:
 * false, null and 0.
 */
package app.chat;

import com.fenlerel.office.chat.MessageItem;

import e.k.navigation.open.ResultHolder;

import java.util.Date;
import java.util.List;

public class MessagesResult extends ResultHolder<MessageItem> {
    public boolean hasItems;
    public Date lastDate;
    public boolean hasMore;
    public String cursor;
    public long lastEventId;

    public MessagesResult(boolean hasItems, Date lastDate, boolean hasMore, String cursor, long lastEventId, List<MessageItem> messages) {
        super(messages);
        this.hasItems = hasItems;
        this.lastDate = lastDate;
        this.hasMore = hasMore;
        this.cursor = cursor;
        this.lastEventId = lastEventId;
    }

    public MessagesResult(Throwable err) {
        super(err);
    }
}
