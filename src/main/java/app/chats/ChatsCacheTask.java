/*
 * Runnable that writes a loaded chat list to the current account's ChatsCache under its search
 * text. For each chat it also records the muted state in GroupsConfigurationManager. Every entry
 * must be a ChatsEntry, since each is cast to one. A null list writes nothing and leaves the mute
 * states unchanged.
 */
package app.chats;

import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;

import app.chat.groups.GroupsConfigurationManager;
import app.accounts.files.FileEntry;

import java.util.ArrayList;
import java.util.List;

public final class ChatsCacheTask implements Runnable {

    public final String searchText;
    public final List<FileEntry> entries;

    public ChatsCacheTask(String searchText, List<FileEntry> entries) {
        this.searchText = searchText;
        this.entries = entries;
    }

    @Override
    public final void run() {
        ChatsCache cache = ChatsCache.getInstance();
        if (entries != null) {
            // Keeps the order of the loaded entries, so the cached list matches what was shown.
            ArrayList<ChatItem> items = new ArrayList<>(entries.size());
            for (FileEntry entry : entries) {
                ChatItem item = ((ChatsEntry) entry).getChatItem();
                items.add(item);
                GroupsConfigurationManager.getInstance().setChatMuted(item.getGroupId(), item.isMuted());
            }
            cache.putChats(searchText, items);
        }
    }
}
