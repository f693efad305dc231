package app.chat.cache2;

import androidx.annotation.NonNull;

import java.util.List;

import app.chat.cache.ChatDetails;
import app.chat.cache.ChatFileInfo;
import app.chat.cache.ChatMember;
import app.chat.cache.ChatSummary;

/**
 * Told by ChatCacheManager what the chat database stored: chats, their last events, people and
 * files. Called on the thread that wrote the data.
 */
public interface ChatCacheListener {
    void onChatsAdded(@NonNull List<ChatSummary> chats);

    void onChatsUpdated(@NonNull List<ChatSummary> chats);

    void onChatsRemoved(@NonNull List<ChatSummary> chats);

    void onDetailsAdded(@NonNull List<ChatDetails> details);

    void onDetailsUpdated(@NonNull List<ChatDetails> details);

    void onDetailsRemoved(@NonNull List<ChatDetails> details);

    void onMembersAdded(@NonNull List<ChatMember> members);

    void onMembersUpdated(@NonNull List<ChatMember> members);

    void onMembersRemoved(@NonNull List<ChatMember> members);

    void onFileInfosUpdated(@NonNull List<ChatFileInfo> files);
}
