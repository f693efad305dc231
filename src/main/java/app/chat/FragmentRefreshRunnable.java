/*
 * Runnable that reloads the given fragment's messages, passing true for both reload flags.
 */
package app.chat;

import com.fenlerel.office.chat.MessagesListFragment;

public final class FragmentRefreshRunnable implements Runnable {
	public final MessagesListFragment fragment;

	@Override
	public final void run() {
		fragment.reloadMessages(true, true);
	}

	public FragmentRefreshRunnable(MessagesListFragment messagesListFragment) {
		fragment = messagesListFragment;
	}
}
