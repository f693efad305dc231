package app.chat.cache;

import androidx.annotation.NonNull;

public class ChatItem2 extends ChatListItemBase {
    @NonNull
    public ChatMember message;

    public ChatItem2(@NonNull ChatMember item, int position) {
        // The base key falls back to item.name when item.accountId is null.
        super(item.accountId != null ? item.accountId : item.name, position, item.getDisplayName());
        this.message = item;
    }
}
