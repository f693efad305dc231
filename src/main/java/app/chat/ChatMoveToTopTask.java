/*
 * Moves the chat whose groupId matches the fragment's to the front of the cached chat list and
 * asks the chats list to refresh. The loop counts the index n of the first match. When nothing
 * matches, or the match is already first (n == 0), nothing is written back. Otherwise the item is
 * removed at n, inserted at 0, and the reordered list is stored into ChatsCache.
 */
package app.chat;

import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.office.chat.MessagesListFragment;

import app.chats.ChatsCache;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChatMoveToTopTask implements Runnable {
    public final MessagesListFragment fragment;

    @Override
    public final void run() {
        ChatsCache chatsCache = ChatsCache.getInstance();
        ArrayList<ChatItem> arrayList = chatsCache.getAllChats();
        if (arrayList == null) return;
        // find the fragment's chat and its position in the cached list
        Iterator<ChatItem> iterator = arrayList.iterator();
        int n = 0;
        ChatItem chatItem;
        while (true) {
            if (!iterator.hasNext()) {
                chatItem = null;
                break;
            }
            chatItem = iterator.next();
            if (chatItem.getGroupId() == fragment.groupId) {
                break;
            }
            ++n;
        }
        if (chatItem == null || n <= 0) return;
        // move it to the top of the list
        arrayList.remove(n);
        arrayList.add(0, chatItem);
        chatsCache.putChats(null, arrayList);
        MessagesListFragment.notifyChatsChanged();
    }

    public ChatMoveToTopTask(MessagesListFragment messagesListFragment) {
        this.fragment = messagesListFragment;
    }
}
