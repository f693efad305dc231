/*
 * After each seek, moves the progress bar to the new position and starts playback when a play is
 * pending and autoPlay was given.
 */
package app.videoplayer.controls;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.fenlerel.video_player.VideoPlayer;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener
{
    public final VideoPlayer player;
    public final VideoView view;
    public final boolean autoPlay;

    public SeekCompleteListener(
            final VideoPlayer player,
            final VideoView view,
            final boolean autoPlay)
    {
        this.player = player;
        this.view = view;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer)
    {
        player.controls.updateProgress(view.getCurrentPosition());
        if (player.pendingPlay && autoPlay)
        {
            // The flag is cleared before play(), so a later seek completion does not start
            // playback a second time.
            player.pendingPlay = false;
            player.play();
        }
    }
}
