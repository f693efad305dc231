/*
 * Completes setup once the media is prepared: it flags the player ready, keeps the MediaPlayer,
 * shows the formatted total duration, and only then attaches the seek-complete and info listeners,
 * which need the prepared MediaPlayer. The autoPlay flag given here is handed on to the seek
 * listener.
 */
package app.videoplayer.controls;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.fenlerel.video_player.VideoPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener
{
    public final VideoPlayer player;
    public final VideoView view;
    public final boolean autoPlay;

    public PreparedListener(
            final VideoPlayer player,
            final VideoView view,
            final boolean autoPlay)
    {
        this.player = player;
        this.view = view;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer)
    {
        // SlowLoadingReporter checks isReady, so once this is set, a pending slow-loading report
        // is skipped.
        player.isReady = true;
        player.mediaPlayer = mediaPlayer;

        {
            VideoPlayerControls controls = player.controls;
            int duration = mediaPlayer.getDuration();
            controls.duration = duration;
            controls.durationView.setText(controls.formatTime(duration));
        }

        // A fresh listener pair is set on every preparation, replacing any set by an earlier
        // preparation of the same MediaPlayer.
        mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(player, view, autoPlay));
        mediaPlayer.setOnInfoListener(new InfoListener(player, view));
    }
}
