/*
 * List entry for a chat group with its title, member list, member count and id. The id's decimal
 * string is passed to the base as key, so 42 gives "42".
 */
package app.chat.cache;

import java.util.List;

public class ChatGroupItem extends ChatListItemBase {

    public String title;
    public List<ChatMember> items;
    public int totalMembers;
    public long id;

    public ChatGroupItem(long id,
                         String text,
                         String title,
                         boolean expandable,
                         int totalMembers,
                         List items,
                         int position) {
        super(String.valueOf(id), position, text);
        this.title = title;
        this.items = items;
        this.totalMembers = totalMembers;
        this.id = id;
    }
}
