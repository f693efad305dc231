/*
 * Runs when the popup closes: it clears the activity's onBoardingShown flag and finishes the
 * activity while the EULA is still not accepted.
 */
package app.videoplayer.controls;

import app.backup.Popup;
import app.eula.EulaUtils;

import com.fenlerel.video_player.VideoPlayerActivity;

public final class PermissionCallback implements Popup.Callback
{
    public final VideoPlayerActivity activity;

    public PermissionCallback(final VideoPlayerActivity activity) { this.activity = activity; }

    @Override
    public final boolean onPopupClosed(Popup popup, boolean finishedAll)
    {
        activity.onBoardingShown = false;
        if (!EulaUtils.isAccepted())
            activity.finish();
        return false;
    }
}
