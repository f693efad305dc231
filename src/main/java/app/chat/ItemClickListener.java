package app.chat;

import android.view.View;

/**
 * A tap on the "could not load" text of the chat properties loads the chat again.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ChatPropertiesDialog dialog;
    public final long groupId;

    public ItemClickListener(ChatPropertiesDialog dialog, long groupId) {
        this.dialog = dialog;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View v) {
        dialog.loadGroup(groupId);
    }
}
