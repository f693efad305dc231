package app.chat.cache;

import java.util.Date;
import java.util.List;

/**
 * Plain data holder for one chat. All fields are public and unset by default, so dates and lists
 * may be null.
 */
public class ChatSummary {
    public long chatId;
    public Date expiryDate;
    public Date createdDate;
    public Date updatedDate;
    public String title;

    public String subtitle;
    public String avatarUrl;
    public Date deletedDate;
    public int type;
    public boolean pinned;
    public boolean muted;

    public Date lastReadDate;
    public ChatMember lastMessage;
    public int unreadCount;
    public Date lastModified;
    public List<ChatMember> members;
    public Date archivedDate;
    public boolean active;
    public ChatDetails owner;
}
