/*
 * Dialog click handler that removes a chat. It shows the fragment's progress view with the
 * deleting text, then calls leaveGroup for a group chat and deleteGroup for a personal chat. Both
 * callbacks hide the progress view again. On success they remove the chat by groupId; on error
 * they pass it to ChatHelper. The pressed button is not checked.
 */
package app.chats;

import android.content.DialogInterface;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

import app.share.picker.ViewUtils;
import app.chat.ChatHelper;

public final class ChatDeleteListener implements DialogInterface.OnClickListener {

    public final ChatsFragment fragment;
    public final ChatItem item;
    public final long groupId;

    public ChatDeleteListener(ChatsFragment fragment, ChatItem item, long groupId) {
        this.fragment = fragment;
        this.item = item;
        this.groupId = groupId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.progressText.setText(R.string.deleting_group_text);
        ViewUtils.show(fragment.progressView);
        if (!item.isPersonal()) {
            ChatHelper.leaveGroup(groupId, new GroupDeleteCallback(fragment, groupId));
        } else {
            ChatHelper.deleteGroup(groupId, new GroupLeaveCallback(fragment, groupId));
        }
    }
}
