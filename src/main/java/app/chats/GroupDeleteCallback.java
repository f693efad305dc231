/*
 * API callback for the leaveGroup call that ChatDeleteListener makes for non-personal chats. Both
 * outcomes hide the progress view. On success, the chat for groupId is removed through ChatHelper;
 * on failure, the error goes to ChatHelper.handleFragmentError for the fragment. The returned
 * GroupProfile is not read.
 */
package app.chats;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

import app.share.picker.ViewUtils;
import app.login.ApiCallback;
import app.chat.ChatHelper;

public class GroupDeleteCallback implements ApiCallback<GroupProfile> {
    public final ChatsFragment fragment;
    public final long groupId;

    public GroupDeleteCallback(ChatsFragment fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onError(ApiException e) {
        ViewUtils.hideGone(fragment.progressView);
        ChatHelper.handleFragmentError(fragment, e);
    }

    @Override
    public void onSuccess(GroupProfile groupProfile) {
        ViewUtils.hideGone(fragment.progressView);
        ChatHelper.removeChat(groupId);
    }
}
