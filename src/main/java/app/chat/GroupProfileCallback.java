/*
 * Handles the reply to a group request made from the chat properties dialog. In both outcomes it
 * first hides the dialog's progress layout, then either reports the error through ChatHelper or
 * turns the mute switch on.
 */
package app.chat;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;

import app.login.ApiCallback;
import app.share.picker.ViewUtils;

public class GroupProfileCallback implements ApiCallback<GroupProfile> {
    public final ChatPropertiesDialog dialog;
    public GroupProfileCallback(ChatPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onError(ApiException e) {
        ViewUtils.hideGone(dialog.progressLayout);
        ChatHelper.handleDialogError(dialog, e);
    }

    @Override
    public void onSuccess(GroupProfile response) {
        ViewUtils.hideGone(dialog.progressLayout);
        dialog.muteSwitch.setChecked(true);
    }
}
