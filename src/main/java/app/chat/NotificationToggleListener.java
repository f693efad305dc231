/*
 * Sends a mute change once the mute switch in the properties dialog has finished its toggle
 * animation. The switch's checked state after the toggle decides the request. The dialog shows a
 * matching progress text, and the request goes through ChatHelper.joinGroup with a
 * GroupUpdateCallback that receives the same state.
 */
package app.chat;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompatOS;

import com.fenlerel.filemano.R;

import java.util.Objects;

public final class NotificationToggleListener implements SwitchCompatOS.AnimationEndListener {
	public final ChatPropertiesDialog dialog;
	public final long groupId;
	public final Context context;

	@Override
	public final void onSwitchCompatAnimationFinished(View view) {
		ChatPropertiesDialog chatPropertiesDialog = dialog;
		long groupIdentifier = groupId;
		Context adapterContext = context;
		Objects.requireNonNull(chatPropertiesDialog);
		boolean checked = ((SwitchCompatOS) view).isChecked();
		// Checked means muted, since the dialog seeds the switch from isChatMuted; true therefore
		// shows the turning-off-notifications text.
		int messageRes = checked ? R.string.turn_off_notifications_text : R.string.turn_on_notifications_text;
		chatPropertiesDialog.showProgressMessage(messageRes);
		ChatHelper.joinGroup(groupIdentifier, checked, adapterContext, new GroupUpdateCallback(chatPropertiesDialog, checked));
	}

	public NotificationToggleListener(ChatPropertiesDialog chatPropertiesDialog, long groupIdentifier, Context adapterContext) {
		dialog = chatPropertiesDialog;
		groupId = groupIdentifier;
		context = adapterContext;
	}
}
