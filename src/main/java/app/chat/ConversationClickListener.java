package app.chat;

import android.view.View;

/**
 * The leave/delete button of the chat properties: asks to confirm leaving a group (offering to
 * mute it instead) or deleting a personal chat.
 */
public final class ConversationClickListener implements View.OnClickListener {
    public final ChatPropertiesDialog dialog;
    public final long groupId;
    public final boolean isGroup;

    public ConversationClickListener(ChatPropertiesDialog dialog, long groupId, boolean isGroup) {
        this.dialog = dialog;
        this.groupId = groupId;
        this.isGroup = isGroup;
    }

    @Override
    public void onClick(View v) {
        ChatHelper.showLeaveOrDeleteDialog(groupId, dialog.getContext(),
                new DeleteGroupClickListener(dialog, isGroup, groupId),
                new TurnOffNotificationsListener(dialog, groupId),
                isGroup);
    }
}
