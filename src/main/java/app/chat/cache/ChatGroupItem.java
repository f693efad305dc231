package app.chat.cache;

import java.util.List;

public class ChatGroupItem extends ChatListItemBase {

    public String title;
    public List<ChatMember> items;
    public int position2;
    public long id;

    /**
     * The base receives String.valueOf(id), so 42 becomes "42". The numeric id is also kept in id.
     */
    public ChatGroupItem(long id,
                         String text,
                         String title,
                         boolean expandable,
                         int position2,
                         List items,
                         int position) {
        super(String.valueOf(id), position, text);
        this.title = title;
        this.items = items;
        this.position2 = position2;
        this.id = id;
    }
}
