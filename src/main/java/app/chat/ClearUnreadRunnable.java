/*
 * Clears the unread count of the fragment's chat in the shared chats cache. It finds the chat item
 * whose group id equals the fragment's. Only when that count is above zero does it set it to zero,
 * write the whole list back, and tell the chat lists to refresh.
 */
package app.chat;

import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.office.chat.MessagesListFragment;

import java.util.ArrayList;
import java.util.Objects;

import app.chats.ChatsCache;

public final class ClearUnreadRunnable implements Runnable {
	public final MessagesListFragment fragment;

	@Override
	public final void run() {
		MessagesListFragment listFragment = fragment;
		Objects.requireNonNull(listFragment);
		ChatsCache cache = ChatsCache.getInstance();
		ArrayList<ChatItem> chats = cache.getAllChats();
		if (chats != null) {
			for (final ChatItem i : chats) {
				if (i.getGroupId() == listFragment.groupId) {
					int unseenMsgNum = i.getUnseenMsgNum();
					if (unseenMsgNum > 0) {
						i.setUnseenMsgNum(0);
						cache.putChats(null, chats);

						MessagesListFragment.notifyChatsChanged();
					}
					// The search stops at the first item with this group id, whether or not its
					// count changed.
					break;
				}
			}
		}
	}

	public ClearUnreadRunnable(MessagesListFragment messagesListFragment) {
		fragment = messagesListFragment;
	}
}
