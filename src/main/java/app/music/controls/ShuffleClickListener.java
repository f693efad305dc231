/*
 * Click handler for the shuffle button. It logs the click, toggles shuffle in the music service
 * and updates the icon. It then restarts playback if the service is playing, and logs the new
 * shuffle state.
 */
package app.music.controls;

import android.view.View;

import app.analytics.events.Analytics;

import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import java.util.Objects;

public final class ShuffleClickListener implements View.OnClickListener {
    public final MusicController controller;

    public ShuffleClickListener(MusicController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(controller);
        Analytics.logEventWithParams("music_button", "shuffle", "source", "controller");
        MusicService.toggleShuffle();
        controller.updateShuffleIcon();
        // While playing, playSong gets the current song's entry, or null when there is no current
        // song.
        if (MusicService.isPlaying) {
            Song current = MusicService.getCurrentSong();
            MusicService.playSong(current != null ? current.entry : null);
        }
        Analytics.logEventWithValue("music_shuffle", "state", MusicService.isShuffleOn());
    }
}
