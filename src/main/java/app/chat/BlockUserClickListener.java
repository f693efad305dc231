/*
 * Toggles the block state of the other member of a personal chat. The state captured when the
 * listener was made decides between blocking and unblocking. The request goes through ChatHelper
 * with a BlockUserCallback, and the dialog shows a matching progress text.
 */
package app.chat;

import android.view.View;

import com.fenlerel.filemano.R;

public final class BlockUserClickListener implements View.OnClickListener {
	public final ChatPropertiesDialog dialog;
	public final String name;
	public final String userId;
	public final boolean blocked;

	@Override
	public final void onClick(View __) {
		ChatPropertiesDialog chatPropertiesDialog = dialog;
		String userName = name;
		String accountId = userId;
		boolean userBlocked = blocked;
		// The request is the opposite of the captured state: blocked=true sends block=false and
		// shows the unblocking text. After success, updateBlockButton installs a new listener, so
		// the captured value follows the new state.
		boolean block = !userBlocked;
		ChatHelper.blockUser(userName, accountId, block, new BlockUserCallback(chatPropertiesDialog, userName, accountId));
		chatPropertiesDialog.showProgressMessage(block ? R.string.blocking_user_text : R.string.unblocking_user_text);
	}

	public BlockUserClickListener(ChatPropertiesDialog chatPropertiesDialog, String userName, String accountId, boolean alreadyBlocked) {
		dialog = chatPropertiesDialog;
		name = userName;
		userId = accountId;
		blocked = alreadyBlocked;
	}
}
