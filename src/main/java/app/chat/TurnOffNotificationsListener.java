/*
 * When the dialog's button is clicked, calls ChatHelper.joinGroup for this group with true. A
 * GroupProfileCallback handles the reply, hiding the progress and reporting errors, and the
 * turn-off-notifications progress message is shown right after the call.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.filemano.R;

public final class TurnOffNotificationsListener implements DialogInterface.OnClickListener {
    public final ChatPropertiesDialog dialog;
    public final long groupId;

    public TurnOffNotificationsListener(ChatPropertiesDialog dialog, long groupId) {
        this.dialog = dialog;
        this.groupId = groupId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChatPropertiesDialog chatPropertiesDialog = this.dialog;
        ChatHelper.joinGroup(groupId, true, chatPropertiesDialog.getContext(), new GroupProfileCallback(chatPropertiesDialog));
        chatPropertiesDialog.showProgressMessage(R.string.turn_off_notifications_text);
    }
}
