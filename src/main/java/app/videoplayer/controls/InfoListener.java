/*
 * Restarts the periodic progress updates when the first video frame is rendered; every other info
 * code is ignored.
 */
package app.videoplayer.controls;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.fenlerel.video_player.VideoPlayer;

public final class InfoListener implements MediaPlayer.OnInfoListener
{
    public final VideoPlayer player;
    public final VideoView view;

    public InfoListener(
            final VideoPlayer player,
            final VideoView view)
    {
        this.player = player;
        this.view = view;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
    {
        /* @see MediaPlayer#MEDIA_INFO_VIDEO_RENDERING_START */
        if (what == 3)
        {
            // Removing before posting leaves at most one pending progressUpdater on the view, even
            // if rendering start is reported more than once.
            view.removeCallbacks(player.progressUpdater);
            view.postDelayed(player.progressUpdater, 500L);
        }

        // Returning false tells MediaPlayer that the info was not handled here.
        return false;
    }
}
