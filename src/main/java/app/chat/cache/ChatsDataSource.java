/*
 * Storage for cached chats and messages: clear everything, save lists, look up by key or id lists,
 * and query messages into list items. Lookups are marked non-null.
 */
package app.chat.cache;

import androidx.annotation.NonNull;

import java.util.List;

public interface ChatsDataSource {
    void clearAll();

    @NonNull
    List<ChatMember> getChats(List<String> ids);

    void saveChats(List<ChatSummary> chats);

    @NonNull
    List<ChatListItemBase> queryMessages(String key, String query, int limit, int type, int full);

    void saveMessages(List<ChatMember> messages);

    @NonNull
    List<ChatMember> getMessages(List<String> keys);

    @NonNull
    List<ChatMember> getMessagesByIds(List<String> ids);
}
