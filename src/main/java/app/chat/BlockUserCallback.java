/*
 * Receives the result of a block or unblock request started from the properties dialog. On success
 * it redraws the member list and resets the block button from the stored state. On failure it
 * passes the error to ChatHelper.handleDialogError. Both outcomes hide the progress overlay.
 */
package app.chat;

import android.util.Log;

import com.fenlerel.connect.common.io.ApiException;

import app.share.picker.ViewUtils;
import app.login.ApiCallback;

public class BlockUserCallback implements ApiCallback {
	public final ChatPropertiesDialog dialog;
	public final String name;
	public final String userId;

	public BlockUserCallback(ChatPropertiesDialog dialog_, String name_, String userId_) {
		dialog = dialog_;
		name = name_;
		userId = userId_;
	}

	@Override
	public void onSuccess(Object ignored) {
		// A failure while refreshing is only logged, so the progress overlay below is still
		// hidden.
		try {
			dialog.membersRecycler.getAdapter().notifyDataSetChanged();
			dialog.updateBlockButton(name, userId);
		} catch (Exception e) {
			Log.e("ChatPropertiesDlg", "Error in updating adapter");
		}

		ViewUtils.hideGone(dialog.progressLayout);
	}

	@Override
	public void onError(ApiException error) {
		ViewUtils.hideGone(dialog.progressLayout);
		ChatHelper.handleDialogError(dialog, error);
	}
}
