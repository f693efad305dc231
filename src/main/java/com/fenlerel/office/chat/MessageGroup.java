/*
 * A list result of MessageItem entries plus group data: direction, date, unread flag, text and id,
 * all set once in the constructor and readable within the package.
 */
package com.fenlerel.office.chat;

import com.fenlerel.libfilemng.fragment.ListResult;

import java.util.Date;
import java.util.List;

public final class MessageGroup extends ListResult<MessageItem> {
    final boolean outgoing;
    final Date date;
    final boolean unread;
    final String text;
    final long id;

    public MessageGroup(boolean outgoing, Date date, boolean unread, String text, long id,
            List<MessageItem> content) {
        super(content);
        this.outgoing = outgoing;
        this.date = date;
        this.unread = unread;
        this.text = text;
        this.id = id;
    }
}
