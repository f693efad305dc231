/*
 * Opens the rename dialog for a group from the properties screen when the network is available,
 * and otherwise shows a connectivity toast. The rename dialog starts with the group name, or with
 * the default title when the name was empty at the time this listener was made.
 */
package app.chat;

import android.view.View;
import android.widget.Toast;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.filemano.R;

import java.util.Objects;

import net.ixrino.NetworkUtils;
import app.backup.FileBrowserActivity;
import app.backup.FileManagerUtils;

public final class RenameGroupClickListener implements View.OnClickListener {
	public final ChatPropertiesDialog dialog;
	public final boolean empty;
	public final GroupProfile profile;

	@Override
	public final void onClick(View __) {
		ChatPropertiesDialog chatPropertiesDialog = dialog;
		boolean emptyGroupName = empty;
		GroupProfile groupProfile = profile;
		Objects.requireNonNull(chatPropertiesDialog);
		boolean phoneConnected = NetworkUtils.isStrictNetworkAvailable();
		if (phoneConnected) {
			// Only a FileBrowserActivity host receives a reference to this properties dialog, and
			// it is stored before the rename dialog opens.
			if (chatPropertiesDialog.activity instanceof FileBrowserActivity)
				((FileBrowserActivity) chatPropertiesDialog.activity).chatProperties = chatPropertiesDialog;
			FileManagerUtils.createTransactionDialog(R.id.menu_rename_group, null, null, emptyGroupName ? chatPropertiesDialog.activity.getString(R.string.chat_properties_title) : groupProfile.getName())
					.showFromActivity(chatPropertiesDialog.activity);
		} else
			Toast.makeText(chatPropertiesDialog.activity, R.string.check_internet_connectivity, Toast.LENGTH_SHORT).show();
	}

	public RenameGroupClickListener(ChatPropertiesDialog chatPropertiesDialog, boolean emptyGroupName, GroupProfile groupProfile) {
		dialog = chatPropertiesDialog;
		empty = emptyGroupName;
		profile = groupProfile;
	}
}
