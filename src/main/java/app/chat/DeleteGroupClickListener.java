/*
 * Confirm-button handler for leaving or deleting a chat. It shows the deleting progress text, then
 * sends a leave request when the leave flag is set and a delete request otherwise. The two
 * callbacks it uses run the same steps: they finish the activity on success and report errors
 * through the dialog.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.filemano.R;

public final class DeleteGroupClickListener implements DialogInterface.OnClickListener {
	public final ChatPropertiesDialog dialog;
	public final boolean leave;
	public final long groupId;

	@Override
	public final void onClick(DialogInterface __, int ___) {
		ChatPropertiesDialog chatPropertiesDialog = dialog;
		boolean leaveGroup = leave;
		long groupIdentifier = groupId;
		chatPropertiesDialog.showProgressMessage(R.string.deleting_group_text);
		if(leaveGroup)
			ChatHelper.leaveGroup(groupIdentifier, new DeleteGroupCallback(chatPropertiesDialog, groupIdentifier));
		else
			ChatHelper.deleteGroup(groupIdentifier, new LeaveGroupCallback(chatPropertiesDialog, groupIdentifier));
	}

	public DeleteGroupClickListener(ChatPropertiesDialog chatPropertiesDialog, boolean leaveGroup, long groupIdentifier) {
		dialog = chatPropertiesDialog;
		leave = leaveGroup;
		groupId = groupIdentifier;
	}
}
