/*
 * Receives the result of a group mute update started from ChatPropertiesDialog. On success it only
 * hides the dialog's progress layout; on error it also resets the mute switch and reports the
 * failure through ChatHelper.
 */
package app.chat;

import app.share.picker.ViewUtils;
import app.login.ApiCallback;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;

/*
 * callback for update group mute action
 * */
public class GroupUpdateCallback implements ApiCallback
{
    public final ChatPropertiesDialog screen;
    public final boolean targetState;

    public GroupUpdateCallback(ChatPropertiesDialog screen, boolean targetState)
    {
        this.screen = screen;
        this.targetState = targetState;
    }

    @Override
    public void onError(ApiException error)
    {
        // Sets the switch to the opposite of the requested state, e.g. a failed mute (targetState
        // true) leaves it unchecked.
        screen.muteSwitch.setChecked(!targetState);
        ViewUtils.hideGone(screen.progressLayout);
        ChatHelper.handleDialogError(screen, error);
    }

    @Override public void onSuccess(Object bean)
    {
        GroupProfile profile = (GroupProfile) bean;
        ViewUtils.hideGone(screen.progressLayout);
    }
}
