/*
 * Handles a tap on the group avatar in the properties dialog. When the network is available, it
 * asks the login service to change the group photo, passing the dialog's group id and its noPhoto
 * flag. Otherwise it shows a short no-network toast.
 */
package app.chat;

import android.view.View;
import android.widget.Toast;

import com.fenlerel.filemano.R;

import net.ixrino.NetworkUtils;
import app.core2.BaseApplication;

public final class AvatarClickListener implements View.OnClickListener {
	public final ChatPropertiesDialog dialog;

	@Override
	public final void onClick(View __) {
		ChatPropertiesDialog chatPropertiesDialog = dialog;
		boolean phoneConnected = NetworkUtils.isStrictNetworkAvailable();
		if (phoneConnected)
			BaseApplication.getLoginService().changeGroupPhoto(chatPropertiesDialog.groupId, chatPropertiesDialog.noPhoto);
		else
			Toast.makeText(chatPropertiesDialog.activity, R.string.error_no_network, Toast.LENGTH_SHORT).show();
	}

	public AvatarClickListener(ChatPropertiesDialog chatPropertiesDialog) {
		dialog = chatPropertiesDialog;
	}
}
