/*
 * Pull-to-refresh handler for the messages screen. Each refresh gesture reloads the fragment's
 * messages with both flags true, the same call FragmentRefreshRunnable makes.
 */
package app.chat;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlerel.office.chat.MessagesListFragment;

public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	public final MessagesListFragment fragment;

	@Override
	public final void onRefresh() {
		fragment.reloadMessages(true, true);
	}

	public SwipeRefreshListener(MessagesListFragment messagesListFragment) {
		fragment = messagesListFragment;
	}
}
