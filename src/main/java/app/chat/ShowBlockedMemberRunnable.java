/*
 * Opens the profile of the first member of the fragment's conversation who is marked blocked, and
 * flags the fragment as showing a profile. Nothing happens when the conversation is null or no
 * member is blocked.
 */
package app.chat;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.office.chat.MessagesListFragment;

import app.chat.groups.GroupsConfigurationManager;

public final class ShowBlockedMemberRunnable implements Runnable {
	public final MessagesListFragment fragment;

	@Override
	public final void run() {
		MessagesListFragment listFragment = fragment;
		if (listFragment.conversation != null) {
			// show the first blocked member
			GroupsConfigurationManager config = GroupsConfigurationManager.getInstance();
			for (AccountProfile profile : listFragment.conversation.getMembers()) {
				if (config.isUserBlocked(profile.getId())) {
					listFragment.profileShown = true;
					listFragment.showProfile(profile);
					break;
				}
			}
		}
	}

	public ShowBlockedMemberRunnable(MessagesListFragment messagesListFragment) {
		fragment = messagesListFragment;
	}
}
