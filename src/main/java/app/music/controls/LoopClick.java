/*
 * Click handler that advances the music service's loop mode one step, refreshes the notification
 * and repeat icon, and reports both the press and the resulting state to analytics.
 */
package app.music.controls;

import android.view.View;

import app.analytics.events.Analytics;

import com.fenlerel.libfilemng.musicplayer.MusicService;

import java.util.Objects;

public final class LoopClick implements View.OnClickListener
{
    public final MusicController owner;

    public LoopClick(MusicController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        Objects.requireNonNull(owner);

        Analytics.sendExperimentPair("music_button", "loop", "source", "controller");

        MusicService.StateMusicPlayer state = MusicService.getLoopState();

        // The cycle follows declaration order: ordinal 0 goes to SECOND, 1 to REPEAT and 2 to
        // INITIAL. Any other ordinal leaves the state unchanged, so reordering the enum constants
        // changes the cycle.
        int ordinal = state.ordinal();

        if (ordinal != 0)
        {
            if (ordinal != 1)
            {
                if (ordinal == 2)
                {
                    MusicService.setLoopState(MusicService.StateMusicPlayer.INITIAL);
                }
            }
            else
            {
                MusicService.setLoopState(MusicService.StateMusicPlayer.REPEAT);
            }
        }
        else
        {
            MusicService.setLoopState(MusicService.StateMusicPlayer.SECOND);
        }

        // The notification is refreshed only while a song is active, and it keeps the current play
        // or pause state.
        if (MusicService.hasActiveSong)
        {
            boolean playing = MusicService.isPlaying;
            MusicService.updateNotification(playing);
        }

        owner.updateRepeatIcon();

        // Read back after the update so the event reports the state actually stored.
        MusicService.StateMusicPlayer loopState = MusicService.getLoopState();

        Analytics.sendEvent("music_loop", "state", loopState.label);
    }
}
