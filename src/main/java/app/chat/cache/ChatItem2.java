package app.chat.cache;

import androidx.annotation.NonNull;

public class ChatItem2 extends ChatListItemBase {
    @NonNull
    public ChatMember message;

    public ChatItem2(@NonNull ChatMember item, int position) {
        // The base key falls back to item.name when item.key is null.
        super(item.key != null ? item.key : item.name, position, item.text);
        this.message = item;
    }
}
