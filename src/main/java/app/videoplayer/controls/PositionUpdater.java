/*
 * Samples the playback position while the video plays: it stores the position in savedPosition,
 * moves the progress bar to it and posts player.progressUpdater again after 500 ms. Once the view
 * reports that it is not playing, nothing is posted, so updates stop until progressUpdater is
 * posted anew, as InfoListener does on rendering start.
 */
package app.videoplayer.controls;

import android.widget.VideoView;

import com.fenlerel.video_player.VideoPlayer;

public final class PositionUpdater implements Runnable
{
    public final VideoPlayer player;

    public PositionUpdater(final VideoPlayer player) { this.player = player; }

    @Override
    public final void run()
    {
        VideoView videoView = player.videoView;
        if (videoView.isPlaying())
        {
            int position = videoView.getCurrentPosition();
            player.savedPosition = position;
            player.controls.updateProgress(position);
            videoView.postDelayed(player.progressUpdater, 500);
        }
    }
}
