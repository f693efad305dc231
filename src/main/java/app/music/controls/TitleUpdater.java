/*
 * Runnable that copies the owning MusicController's current song title and artist into its
 * fullscreen views. The artist view is shown only for a non-empty artist.
 */
package app.music.controls;

import android.text.TextUtils;
import android.view.View;

import com.fenlerel.libfilemng.musicplayer.Song;

public final class TitleUpdater implements Runnable
{
    public final MusicController owner;

    public TitleUpdater(MusicController owner)
    {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run()
    {
        MusicController musicController = owner;
        Song song = musicController.currentSong;
        // With no current song, both views keep their previous content and visibility.
        if (song != null)
        {
            musicController.fullscreenTitle.setText(song.getTitle());
            // The artist is read again from the owner's currentSong field, not from the local song
            // variable.
            String artist = musicController.currentSong.getArtist();
            if (!TextUtils.isEmpty(artist))
            {
                musicController.fullscreenArtist.setText(artist);
                // A null or empty artist hides the artist view.
                musicController.fullscreenArtist.setVisibility(View.VISIBLE);
                return;
            }
            musicController.fullscreenArtist.setVisibility(View.GONE);
        }
    }
}
