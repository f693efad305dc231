package app.chat.cache;

import java.util.Date;
import java.util.List;

/**
 * One chat as cached: the group's profile, its members and its last event. Dates may be null.
 */
public class ChatSummary {
    public long chatId;
    public Date created;
    public List<ChatMember> members;
    public boolean dirty;
    public boolean personal;
    public int numNewEvents;
    public Date newestEvent;
    public Date lastActive;
    public String creator;
    public int totalMembers;
    public String name;
    public String photoUrl;
    public Date muted;
    public Date clearedContent;
    public Date hidden;
    public Date deleted;
    public ChatMember addedByUnknown;
    public ChatDetails lastEvent;
    public boolean firstTimeOpen;
}
