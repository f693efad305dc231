/*
 * Handles the result of a chat removal request from the properties dialog, with the same steps as
 * DeleteGroupCallback. Success finishes the hosting activity and calls ChatHelper.removeChat.
 * Failure goes to ChatHelper.handleDialogError. Both outcomes hide the progress overlay.
 */
package app.chat;

import com.fenlerel.connect.common.io.ApiException;

import app.share.picker.ViewUtils;
import app.login.ApiCallback;

public class LeaveGroupCallback implements ApiCallback  {
	public final ChatPropertiesDialog dialog;
	public final long groupId;

	public LeaveGroupCallback(ChatPropertiesDialog dialog_, long groupId_) {
		dialog = dialog_;
		groupId = groupId_;
	}

	@Override
	public void onSuccess(Object ignored) {
		dialog.activity.finish();
		ChatHelper.removeChat(groupId);
		ViewUtils.hideGone(dialog.progressLayout);
	}

	@Override
	public void onError(ApiException error) {
		ViewUtils.hideGone(dialog.progressLayout);
		ChatHelper.handleDialogError(dialog, error);
	}
}
