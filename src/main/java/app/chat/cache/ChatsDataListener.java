/*
 * Callbacks that deliver loaded chats, messages, event details and file entries, each with the
 * ChatsDataAction the load was for. Result lists are marked non-null.
 */
package app.chat.cache;

import androidx.annotation.NonNull;

import com.fenlerel.office.chat.cache.ChatsDataAction;

import java.util.List;

public interface ChatsDataListener {

    void onChatsLoaded(final ChatsDataAction action, @NonNull List<ChatSummary> result);

    void onMessagesLoaded(final ChatsDataAction action, @NonNull List<ChatMember> result);

    void onFilesLoaded(final ChatsDataAction action, @NonNull List<ChatDetails> result);

    void onEntriesLoaded(final ChatsDataAction action, @NonNull List<ChatFileInfo> result);
}
