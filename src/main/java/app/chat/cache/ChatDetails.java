package app.chat.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The last event of a chat as cached: who did what, when, with which files. type is the
 * EventType code (1 to 9, 11 unknown).
 */
public class ChatDetails {
    public long eventId;
    public long groupId;
    public String message;
    public int type;
    public Date removed;
    public Date date;
    public HashMap<String, String> payload;
    public HashMap<String, String> metadata;
    public long messageId;
    public List<ChatMember> accounts;
    public ChatMember account;
    public List<ChatEntry> files;
}
