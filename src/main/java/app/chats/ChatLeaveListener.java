/*
 * Dialog click handler that, for any button, calls the chats fragment to set notifications for the
 * stored group id to enabled. It ignores the dialog and the button index.
 */
package app.chats;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

public final class ChatLeaveListener implements DialogInterface.OnClickListener {

    public final ChatsFragment fragment;
    public final long groupId;

    public ChatLeaveListener(ChatsFragment fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.setNotificationsEnabled(groupId, true);
    }
}
