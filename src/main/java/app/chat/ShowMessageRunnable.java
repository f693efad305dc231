/*
 * Runnable that refreshes one message row by asking the fragment's messages adapter to update the
 * given item, passing false for its flag.
 */
package app.chat;

import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

public final class ShowMessageRunnable implements Runnable {
	public final MessagesListFragment fragment;
	public final MessageItem item;

	@Override
	public final void run() {
		MessagesListFragment messagesListFragment = fragment;
		MessageItem messageItem = item;
		// The adapter is read when the runnable runs, not when it is made.
		messagesListFragment.adapter.updateItem(messageItem, false);
	}

	public ShowMessageRunnable(MessagesListFragment messagesListFragment, MessageItem messageItem) {
		fragment = messagesListFragment;
		item = messageItem;
	}
}
