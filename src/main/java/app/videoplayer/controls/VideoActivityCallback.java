/*
 * Acts on the outcome of a dialog step: a failure closes the player activity, and success turns on
 * autoPlay and shows the video fragment.
 */
package app.videoplayer.controls;

import app.core.DialogCallback;

import com.fenlerel.video_player.VideoPlayerActivity;

public final class VideoActivityCallback implements DialogCallback
{
    public final VideoPlayerActivity activity;

    public VideoActivityCallback(final VideoPlayerActivity activity) { this.activity = activity; }

    @Override
    public final void onResult(boolean success)
    {
        // finish() does not leave this method, so return explicitly after it.
        if (!success)
        {
            activity.finish();
            return;
        }
        // autoPlay is set before showVideoFragment, so it is already true while the fragment is
        // being shown.
        activity.autoPlay = true;
        activity.showVideoFragment(true);
    }
}
