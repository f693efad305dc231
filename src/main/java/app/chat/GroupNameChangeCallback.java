/*
 * Result handler for a group rename from the properties dialog; both outcomes hide the progress
 * overlay. Failure shows a toast that separates the no-network case, judged by connectivity at
 * that moment, from other failures. Success shows the new name in the dialog's name row and title
 * and rebinds the rename listeners with the returned profile. When a messages fragment was given,
 * success also reloads it, stores the new profile on its conversation, drops hidden messages and
 * updates its title.
 */
package app.chat;

import android.widget.Toast;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

import java.util.ArrayList;
import java.util.List;

import app.chat.pending.ChatMessages;
import net.ixrino.NetworkUtils;
import app.share.picker.ViewUtils;
import app.login.ApiCallback;

public class GroupNameChangeCallback implements ApiCallback {
	public final ChatPropertiesDialog dialog;
	public final MessagesListFragment fragment;

	public GroupNameChangeCallback(ChatPropertiesDialog dialog_, MessagesListFragment fragment_) {
		dialog = dialog_;
		fragment = fragment_;
	}

	@Override
	public void onError(ApiException error) {
		ViewUtils.hideGone(dialog.progressLayout);
		boolean phoneConnected = NetworkUtils.isStrictNetworkAvailable();
		int msg = phoneConnected ? R.string.change_group_name_failed_message : R.string.error_no_network;
		Toast.makeText(dialog.activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result) {
		GroupProfile grp = (GroupProfile) result;
		ViewUtils.hideGone(dialog.progressLayout);
		Toast.makeText(dialog.activity, R.string.chat_group_name_change_successful, Toast.LENGTH_SHORT).show();
		dialog.groupNameView.setText(grp.getName());
		dialog.setTitle(grp.getName());
		// The new listeners carry the returned profile and a non-empty flag, so the next rename
		// dialog starts from the new name.
		dialog.groupNameView.setOnClickListener(new RenameGroupClickListener(dialog, false, grp));
		dialog.userNameView.setOnClickListener(new RenameGroupClickListener(dialog, false, grp));

		if (fragment != null) {
			fragment.reloadMessages(true, true);
			fragment.conversation.setGroupProfile(grp);

			// keep only the messages that are not hidden
			List<MessageItem> oldMessages = fragment.conversation.getMessages();
			// Filtering and setMessages run under the fragment's messages lock, so other holders
			// of that lock never see a half-replaced list. The old list is fetched before the lock
			// is taken.
			synchronized (fragment.messagesLock) {
				List<MessageItem> toKeep = new ArrayList<>();

				for (MessageItem item : oldMessages) {
					if (!item.isHidden()) {
						toKeep.add(item);
					}
				}

				fragment.conversation.setMessages(toKeep);
				ChatMessages.runSerialized(fragment.conversation);
			}

			fragment.updateTitle(grp.getName());
		}
	}
}
