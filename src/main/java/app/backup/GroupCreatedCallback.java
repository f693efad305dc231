/*
 * Callback for a group-creation API call. On success it opens the new group's chat, passing along
 * the stored openChat flag; on failure it shows the error text.
 */
package app.backup;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

import app.login.ApiCallback;
import app.chat.ChatHelper;

public class GroupCreatedCallback implements ApiCallback {

    public final FileBrowserActivity host;
    public final boolean openChat;

    public GroupCreatedCallback(FileBrowserActivity activity, boolean openChat) {
        this.host = activity;
        this.openChat = openChat;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a GroupProfile; anything else throws ClassCastException.
        GroupProfile group = (GroupProfile) result;
        ChatsFragment.openChat(host, group.getId(), -1, openChat);
    }

    @Override
    public void onError(ApiException e) {
        host.showError(ChatHelper.getFileErrorText(e), null, null);
    }

}
