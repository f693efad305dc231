package app.chat.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Plain data holder. Fields are public and unset by default, so lists, maps and dates may be null.
 */
public class ChatDetails {
    public long rowId;
    public Date startDate;
    public Date endDate;

    public List<ChatEntry> entries;
    public HashMap<String, String> headers;
    public HashMap<String, String> extras;
    public long startId;
    public long endId;
    public List<ChatMember> messages;
    public int count;
    public String label;
    public ChatMember lastMessage;
}
